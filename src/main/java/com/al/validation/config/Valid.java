/*
 * Holds the form validations parsed from one configuration source, plus a timestamp that is
 * compared with the source's modification time to decide whether it is stale.
 */
package com.al.validation.config;

import java.util.ArrayList;
import java.util.List;

public class Valid {

	private long lastModified;
	private List<FormValid> formValids;

	public Valid() {
		lastModified = 0L;
		formValids = new ArrayList<>();
	}

	public long getLastModified() {
		return lastModified;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	public List<FormValid> getFormValids() {
		return formValids;
	}

	public void setFormValids(List<FormValid> formValids) {
		this.formValids = formValids;
	}

	/**
	 * Duplicates are detected with FormValid's equals, and an equal entry already in the list is
	 * kept.
	 */
	public void addFormValid(FormValid formValid) {
		if (!formValids.contains(formValid)) {
			formValids.add(formValid);
		}
	}

	/**
	 * Returns null for a null id, an empty list or no match; when ids repeat, the first match
	 * wins.
	 */
	public FormValid getFormValid(String formValidId) {
		if (formValids.isEmpty() || formValidId == null) {
			return null;
		}
		for (FormValid formValid : formValids) {
			if (formValidId.equals(formValid.getId())) {
				return formValid;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return "Valid [formValids=" + formValids + "]";
	}

}
