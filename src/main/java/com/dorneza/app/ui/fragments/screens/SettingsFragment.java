/*
 * Settings screen that loads stored user preferences into check boxes, a distance spinner and a
 * magnitude seek bar, and writes them back when the fragment pauses. onCreateView binds the views,
 * applies fonts and sets check states from the stored values. onActivityCreated then fills the
 * spinner and seek bar, so it depends on those views already being bound. While the user edits,
 * the chosen distance and magnitude are held in fields, and onPause writes them along with every
 * check box, starting a background save only if the preferences report a change.
 */
package com.dorneza.app.ui.fragments.screens;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dorneza.app.AppConfig;
import com.dorneza.app.AppResources;
import com.dorneza.app.UserPrefferences;
import com.dorneza.app.development.Loger;
import com.dorneza.app.tasks.SavePrefsAsyncTask;
import com.dorneza.app.ui.activities.HomeActivity;
import com.dorneza.quake.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The fragment is its own seek bar listener for magnitude changes and its own click listener for
 * the device id text.
 */
public class SettingsFragment extends Fragment implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    public static final String TAG = SettingsFragment.class.getSimpleName();

    private Spinner spinnerDistance;
    private TextView textViewMagniture;
    private SeekBar seekBarMagnitude;
    /**
     * Holds a value from the meters array, not the miles value the spinner shows. It is set from
     * storage, then by the spinner selection or the default, and is saved in onPause.
     */
    private int distance;
    /**
     * Always derived as (progress + 1) / 10 once the seek bar moves, so with a max of 90 it ranges
     * from 0.1 to 9.1.
     */
    private float magnitude;
    private CheckBox checkBoxEarthquakes;
    private CheckBox checkBoxHospitals;
    private CheckBox checkBoxPoliceStations;
    private CheckBox checkBoxFireStations;
    private CheckBox checkBoxPushNotifications;
    private TextView textViewDeviceId;
    private TextView textViewReceiveNotificationTitle;
    private TextView textViewMapOptionsTitle;
    private TextView textViewDistanceLabel;

    public static final SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Loger.i(TAG, "onCreateView");
        View v = inflater.inflate(R.layout.fragment_settings, null);

        spinnerDistance = (Spinner) v.findViewById(R.id.spinnerDistance);
        // This is only a first value; onActivityCreated may replace it with the default or with
        // the spinner selection.
        distance = UserPrefferences.getDistance();

        textViewDeviceId = (TextView) v.findViewById(R.id.textViewDeviceId);
        textViewDeviceId.setText("Click here to send push notification.\nDEVICE_ID:"
                                         + UserPrefferences.getDeviceServerId());
        // A tap runs onClick, which sends a test push for this device id.
        textViewDeviceId.setOnClickListener(this);

        checkBoxPushNotifications = (CheckBox) v.findViewById(R.id.checkBoxPushNotifications);
        checkBoxPushNotifications.setTypeface(AppResources.typeFaceRobotoRegular);
        checkBoxPushNotifications.setChecked(UserPrefferences.isNeedPushNotifications());

        checkBoxEarthquakes = (CheckBox) v.findViewById(R.id.checkBoxEarthquakes);
        checkBoxEarthquakes.setTypeface(AppResources.typeFaceRobotoRegular);
        checkBoxEarthquakes.setChecked(UserPrefferences.isShowEarthquakes());
        checkBoxHospitals = (CheckBox) v.findViewById(R.id.checkBoxHospitals);
        checkBoxHospitals.setTypeface(AppResources.typeFaceRobotoRegular);
        checkBoxHospitals.setChecked(UserPrefferences.isShowHospitals());
        checkBoxFireStations = (CheckBox) v.findViewById(R.id.checkBoxFireStations);
        checkBoxFireStations.setTypeface(AppResources.typeFaceRobotoRegular);
        checkBoxFireStations.setChecked(UserPrefferences.isShowFireStations());

        checkBoxPoliceStations = (CheckBox) v.findViewById(R.id.checkBoxPoliceStations);
        checkBoxPoliceStations.setTypeface(AppResources.typeFaceRobotoRegular);
        checkBoxPoliceStations.setChecked(UserPrefferences.isShowPoliceStations());

        textViewMagniture = (TextView) v.findViewById(R.id.textViewMagnitude);
        textViewMagniture.setTypeface(AppResources.typeFaceRobotoRegular);

        textViewReceiveNotificationTitle = (TextView) v.findViewById(R.id.textViewReceiveNotificationTitle);
        textViewReceiveNotificationTitle.setTypeface(AppResources.typeFaceRobotoBold);
        textViewMapOptionsTitle = (TextView) v.findViewById(R.id.textViewMapOptionsTitle);
        textViewMapOptionsTitle.setTypeface(AppResources.typeFaceRobotoBold);
        textViewDistanceLabel = (TextView) v.findViewById(R.id.textViewDistanceLabel);
        textViewDistanceLabel.setTypeface(AppResources.typeFaceRobotoRegular);

        // The listener, max and progress are set later, in onActivityCreated.
        seekBarMagnitude = (SeekBar) v.findViewById(R.id.seekBarMagnitude);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Loger.i(TAG, "onActivityCreated");

        ((HomeActivity) getActivity()).setTitleWithFont(R.string.earthquake_settings);


        // The spinner shows the miles entries, while distance takes the meters entry at the same
        // position. Both arrays must therefore have the same length and order.
        final int[] distancesMiles = getActivity().getResources().getIntArray(R.array.distance_mi);
        List<String> dataMiles = new ArrayList<String>();
        for(int r: distancesMiles){
            dataMiles.add(""+r);
        }

        final int[] distancesMeters = getActivity().getResources().getIntArray(R.array.distance_meters);
        List<String> dataMeters = new ArrayList<String>();
        for(int r: distancesMeters){
            dataMeters.add(""+r);
        }

        ArrayAdapter<String> adapterData = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, dataMiles);
        adapterData.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDistance.setAdapter(adapterData);
        spinnerDistance.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                // Maps the chosen position to meters. For example, position 2 stores
                // distancesMeters[2], whatever miles text was shown.
                distance = distancesMeters[pos];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The stored distance is found by comparing decimal strings against the meters list. A
        // stored 5000 matches only an entry written exactly as "5000"; otherwise indexOf gives -1.
        int radiusItem = dataMeters.indexOf("" + UserPrefferences.getDistance());
        if (radiusItem != -1) {
            spinnerDistance.setSelection(radiusItem);
        } else {
            //if not in list of stored
            spinnerDistance.setSelection(dataMeters.indexOf("" + AppConfig.DEFAULT_DISTANCE));
            // Set directly so the default is kept even if no selection callback changes it.
            distance = AppConfig.DEFAULT_DISTANCE;
        }

        seekBarMagnitude.setOnSeekBarChangeListener(this);
        // A max of 90 gives 91 steps, which map to magnitudes 0.1 through 9.1.
        seekBarMagnitude.setMax(90);
        // This is the inverse of onProgressChanged. For a stored 4.5, (int)(45.0) - 1 = 44, and
        // (44 + 1) / 10 gives back 4.5.
        int progress = (int) (10 * UserPrefferences.getMagnitude()) - 1;
        // Set here too, for a progress of 0 or less, where no change is reported.
        magnitude = UserPrefferences.getMagnitude();
        Loger.e(TAG, "progress:" + progress + ", magnitude:" + magnitude);
        // If the progress differs from the current one, this fires onProgressChanged, which
        // recomputes magnitude from the new progress.
        seekBarMagnitude.setProgress(progress);
        displayMagnitude(magnitude);
    }


    @Override
    public void onPause() {
        super.onPause();
        Loger.i(TAG, "onPause");

        // The flag is cleared first, so the check below reflects only what the following setters
        // report.
        UserPrefferences.resetPrefsChanged();
        UserPrefferences.setIsNeedPushNotifications(checkBoxPushNotifications.isChecked());
        UserPrefferences.setShowEarthquakes(checkBoxEarthquakes.isChecked());
        UserPrefferences.setShowHospitals(checkBoxHospitals.isChecked());
        UserPrefferences.setShowPoliceStations(checkBoxPoliceStations.isChecked());
        UserPrefferences.setShowFireStations(checkBoxFireStations.isChecked());
        UserPrefferences.setMagniture(magnitude);
        UserPrefferences.setDistance(distance);

        if (UserPrefferences.isPrefsChanged()) {
            // The save runs off the main thread and is skipped when nothing changed.
            new SavePrefsAsyncTask().execute();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Integer progress becomes tenths. Progress 0 gives 0.1, 44 gives 4.5 and 90 gives 9.1.
        magnitude = (float) (progress + 1) / 10;
        Loger.i(TAG, "onProgressChanged magnitude: " + magnitude);
        displayMagnitude(magnitude);
    }

    public void displayMagnitude(float magnitude) {
        // Only progress 90 (9.1) exceeds 9.0 and shows "9.0+". Progress 89 gives exactly 9.0 and
        // shows "9.0".
        if (magnitude > 9.0) {
            textViewMagniture.setText("9.0+");
        } else {
            textViewMagniture.setText(magnitude + "");
        }
    }

    /**
     * The touch start and stop callbacks are empty; the seek bar interface requires them, but only
     * progress changes matter here.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Sends a test push for this device by requesting the service URL with the device server id
     * appended, off the main thread. Any exception is printed and reported with a toast.
     */
    @Override
    public void onClick(final View v) {
        // The background step returns the caught exception, or null on success, so onPostExecute
        // can show a toast on the main thread.
        new AsyncTask<Void, Void, Exception>() {
            @Override
            protected Exception doInBackground(Void... params) {
                try{
                        HttpClient httpclient = new DefaultHttpClient();
                        // Neither the response status nor the body is read; only a thrown
                        // exception counts as failure.
                        httpclient.execute(new HttpGet(AppConfig.getServerUrl() + "testSendAndroidAlert/"+UserPrefferences.getDeviceServerId()));
                        return null;
                } catch(Exception e){
                    e.printStackTrace();
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Exception e) {
                if (e != null) {
                    Toast.makeText(v.getContext(), "Unable to send push. Please try it from computer browser", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }
}
