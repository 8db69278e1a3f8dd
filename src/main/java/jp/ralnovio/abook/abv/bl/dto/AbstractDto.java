package jp.ralnovio.abook.abv.bl.dto;

import jp.ralnovio.adf.core.CloneableObject;

/**
 * Class is containing common processes of DTO class.
 */
public abstract class AbstractDto extends CloneableObject implements Comparable<AbstractDto> {
	
	/**
	 * [Abstract method]<br>
	 * Get the key array of DTO class.
	 * @return Key array
	 */
	public abstract String[] getKeyValues();
	
	/**
	 * [Abstract method]<br>
	 * Get the insert value array of DTO class.
	 * @return Insert value array
	 */
	public abstract Object[] getInsertValues();
	
	/**
	 * Get the update value array of DTO class.
	 * @return Update value array
	 */
	public Object[] getUpdateValues() {
		// Returning null here means the subclass defines no update column list; subclasses that
		// support updates override this with the SET values first and the key values last.
		return null;
	}
	
	/**
     * Compare 2 DTO classes.
     * @param dto of DTO class that's comparison target
     * @return Compared result
     */
	public boolean equals(AbstractDto dto) {
		// A null argument is never equal; a null key array on either side also falls through to
		// false.
		if ( dto != null ) {
			final String[] thisKeyVals = this.getKeyValues();
			final String[] dtoKeyVals = dto.getKeyValues();
			// Arrays of different length are unequal; a null element in this object's keys would
			// throw NullPointerException on the next call to equals.
			if ( thisKeyVals != null && dtoKeyVals != null && thisKeyVals.length == dtoKeyVals.length ) {
				for ( int i = 0, end = thisKeyVals.length; i < end; i++ ) {
					// Keys are compared position by position as strings, so "" + id forms such as
					// "null" still compare equal to each other.
					if ( ! thisKeyVals[i].equals(dtoKeyVals[i]) ) {
						return false;
					}
				}
				return true;
			}
		}
		return false;
	}
	
	/**
     * Compare target Object.
     * @param object of Object class that's comparison target
     * @return Compared result
     */
	@Override
	public boolean equals(Object object) {
		// Only DTOs use key equality; any other object falls back to identity via the superclass.
		// hashCode is not overridden, so hash-based collections will not group key-equal DTOs.
		return object instanceof AbstractDto ? this.equals((AbstractDto) object) : super.equals(object);
	}
	
	/**
	 * Compare DTO class for compareTo.
	 * Key arrays of the same length are treated as equal.
	 * @param dto of DTO class
	 * @return Compared result
	 */
	@Override
	public int compareTo(AbstractDto dto) {
		// A null dto throws NullPointerException here.
		String[] thisKeyVals = this.getKeyValues();
		String[] dtoKeyVals = dto.getKeyValues();

		int result = 0;
		if ( thisKeyVals == null && dtoKeyVals == null ) {
			result = 0;
		} else if ( thisKeyVals == null ) {
			result = -1;
		} else if ( dtoKeyVals == null) {
			result = 1;
		} else if ( thisKeyVals.length < dtoKeyVals.length ) {
			result = -1;
		} else if ( thisKeyVals.length > dtoKeyVals.length ) {
			result = 1;
		}
		
		return result;
	}
	
}
