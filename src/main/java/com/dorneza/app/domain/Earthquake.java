/*
 * Value holder for one earthquake record. The full constructor sets all twelve fields and getters
 * read them; with no setters, an instance does not change after construction. equals and hashCode
 * cover the same twelve fields with matching comparisons, so the class can serve as a key in
 * hash-based collections.
 */
package com.dorneza.app.domain;

public class Earthquake {
	@SuppressWarnings("unused")
	private final static String TAG = Earthquake.class.getSimpleName();
	
	private long created, updated, dt;
	
	private double usgsDepth, usgsLat, usgsLon;
	private int usgsVersion, usgsNst;

	private String usgsEqid, usgsRegion, usgsSrc;

	private float usgsMagnitude;
	
	
	public Earthquake(
			String usgsEqid
			, String usgsSrc
			, int usgsVersion
			, double usgsLat
			, double usgsLon
			, float usgsMagnitude
			, double usgsDepth
			, String usgsRegion
			, int usgsNst
			, long dt
			, long created
			, long updated
	) {
		this.usgsEqid = usgsEqid;
		this.usgsSrc = usgsSrc;
		this.usgsVersion = usgsVersion;
		this.usgsLat = usgsLat;
		this.usgsLon = usgsLon;
		this.usgsMagnitude = usgsMagnitude;
		this.usgsDepth = usgsDepth;
		this.usgsRegion = usgsRegion;
		this.usgsNst = usgsNst;
		this.dt = dt;
		this.created = created;
		this.updated = updated;
	}
	
	/**
	 * Leaves every number 0 and every string null, and with no setters the instance stays that
	 * way. equals treats two such instances as equal.
	 */
	public Earthquake() {
		
	}

	public String getUsgsEqid() {
		return usgsEqid;
	}

	public String getUsgsSrc() {
		return usgsSrc;
	}

	public int getUsgsVersion() {
		return usgsVersion;
	}

	public double getUsgsLat() {
		return usgsLat;
	}

	public double getUsgsLon() {
		return usgsLon;
	}

	public float getUsgsMagnitude() {
		return usgsMagnitude;
	}

	public double getUsgsDepth() {
		return usgsDepth;
	}

	public String getUsgsRegion() {
		return usgsRegion;
	}

	public int getUsgsNst() {
		return usgsNst;
	}

	public long getDt() {
		return dt;
	}

	public long getCreated() {
		return created;
	}

	public long getUpdated() {
		return updated;
	}

	@Override
	public String toString() {
		return "Earthquake [usgsEqid=" + usgsEqid + ", usgsSrc=" + usgsSrc + ", usgsVersion=" + usgsVersion + ", usgsLat="
				+ usgsLat + ", usgsLon=" + usgsLon + ", usgsMagnitude=" + usgsMagnitude + ", usgsDepth=" + usgsDepth
				+ ", usgsRegion=" + usgsRegion + ", usgsNst=" + usgsNst + ", dt=" + dt + ", created=" + created
				+ ", updated=" + updated + "]";
	}

	/**
	 * Starts at 1 and, for each field in turn, multiplies the running result by 31 before adding
	 * that field's hash. Integer overflow simply wraps.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds a 64-bit long into 32 bits by XORing its high and low halves. For created =
		// 0x0000000100000002 that gives 1 ^ 2 = 3.
		result = prime * result + (int) (created ^ (created >>> 32));
		result = prime * result + (int) (dt ^ (dt >>> 32));
		result = prime * result + (int) (updated ^ (updated >>> 32));
		long temp;
		// Doubles are hashed by their bit pattern, the same test equals uses, so equal objects
		// always get equal hashes.
		temp = Double.doubleToLongBits(usgsDepth);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + ((usgsEqid == null) ? 0 : usgsEqid.hashCode());
		temp = Double.doubleToLongBits(usgsLat);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(usgsLon);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		// Floats likewise hash by their raw bits, matching the floatToIntBits check in equals.
		result = prime * result + Float.floatToIntBits(usgsMagnitude);
		result = prime * result + usgsNst;
		result = prime * result + ((usgsRegion == null) ? 0 : usgsRegion.hashCode());
		result = prime * result + ((usgsSrc == null) ? 0 : usgsSrc.hashCode());
		result = prime * result + usgsVersion;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Earthquake other = (Earthquake) obj;
		// Every field takes part. Two records with the same usgsEqid but a different usgsVersion
		// or updated time are therefore not equal.
		if (created != other.created)
			return false;
		if (dt != other.dt)
			return false;
		if (updated != other.updated)
			return false;
		// Comparing bit patterns rather than values makes NaN equal to NaN and tells 0.0 apart
		// from -0.0, which keeps equals consistent with hashCode.
		if (Double.doubleToLongBits(usgsDepth) != Double.doubleToLongBits(other.usgsDepth))
			return false;
		// A null string matches only another null. A non-null one is compared with String.equals.
		if (usgsEqid == null) {
			if (other.usgsEqid != null)
				return false;
		} else if (!usgsEqid.equals(other.usgsEqid))
			return false;
		if (Double.doubleToLongBits(usgsLat) != Double.doubleToLongBits(other.usgsLat))
			return false;
		if (Double.doubleToLongBits(usgsLon) != Double.doubleToLongBits(other.usgsLon))
			return false;
		if (Float.floatToIntBits(usgsMagnitude) != Float.floatToIntBits(other.usgsMagnitude))
			return false;
		if (usgsNst != other.usgsNst)
			return false;
		if (usgsRegion == null) {
			if (other.usgsRegion != null)
				return false;
		} else if (!usgsRegion.equals(other.usgsRegion))
			return false;
		if (usgsSrc == null) {
			if (other.usgsSrc != null)
				return false;
		} else if (!usgsSrc.equals(other.usgsSrc))
			return false;
		if (usgsVersion != other.usgsVersion)
			return false;
		return true;
	}
}
