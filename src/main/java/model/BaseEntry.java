package model;

import java.io.Serializable;

/**
 * Base of the older list entries (block and contact data): the row id and whether the list has the
 * entry marked.
 */
public class BaseEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	public long id;
	public boolean marked;
}
