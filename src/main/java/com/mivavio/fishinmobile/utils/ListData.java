/*
 * List row value with an id, a display name and optional extras, ordered by name ignoring case but
 * equal and hashed by id alone. Two rows with the same id and different names are therefore equal
 * yet may not compare as 0, so sorted and hashed collections can treat them differently.
 */
package com.mivavio.fishinmobile.utils;

public class ListData implements Comparable<ListData> {
	public int id;
	public String name;
	public String altName;
	public int isFavourite;
	public String imageUrl;

	public ListData(int id, String name) {
		this.id = id;
		this.name = name;

	}

	public ListData(int id, String name, int isFav) {
		this.id = id;
		this.name = name;
		this.isFavourite = isFav;

	}

	public ListData(int id, String name, int isFav, String imageUrl) {
		this.id = id;
		this.name = name;
		this.isFavourite = isFav;
		this.imageUrl = imageUrl;
	}

	/**
	 * The final int is not stored. A non-blank altName is appended on a new line in parentheses,
	 * so name "Bass" with altName "Black" becomes "Bass\n(Black)", and sorting then uses that
	 * combined text.
	 */
	public ListData(int id, String name, int isFav, String altName, int dummy) {
		this.id = id;
		this.name = name;
		this.isFavourite = isFav;
		this.altName = altName;
		if (altName != null && !altName.trim().equals("")) {
			this.name = name + "\n(" + altName + ")";
		}
	}

	@Override
	public int compareTo(ListData another) {
		return this.name.compareToIgnoreCase(another.name);
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || o.getClass() != this.getClass()) {
			return false;
		} else {
			final ListData another = (ListData) o;
			return this.id == another.id;
		}
	}

	@Override
	public int hashCode() {
		return 21 + id;
	}
}
