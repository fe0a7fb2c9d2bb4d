package com.velvanex.model;

public class Stop extends Coordinate {		
		
	/**
	 * These radii are mutable and left out of hashCode and equals, so changing them does not
	 * disturb Stops already used as HashMap keys.
	 */
	public float reachRadius;
	public float distanceChangeRadius;
	public float approachRadius;
	public int index;
	
    /**
     * Initialization.
     *
     * @param index     index
     * @param latitude  latitude
     * @param longitude longitude
     */
    public Stop(int index, double latitude, double longitude) {
        super(latitude, longitude);
        this.index = index;
    }
    
	/**
	 * Adds index to the coordinate hash, so stops at the same place with different indexes are
	 * distinct.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + index;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// super.equals rejects null and other classes before the cast below.
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		Stop other = (Stop) obj;
		if (index != other.index)
			return false;
		return true;
	} 	
	
}
