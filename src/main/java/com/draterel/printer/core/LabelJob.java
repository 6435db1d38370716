/*
 * Holds the settings of one label job (a device condition, a destination config, title, subtitle,
 * footer, copy count and reversed, mirrored and enabled flags) for Java serialization and Jackson
 * binding. Every public constructor funnels into the nine-argument one, and the private
 * no-argument one leaves fields at defaults for Jackson to fill.
 */
package com.draterel.printer.core;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.draterel.printer.model.AlertCondition;
import com.draterel.printer.model.AlertDestination;

import java.io.Serializable;

/**
 * Jackson may use fields, getters and setters of any visibility, so the private fields bind
 * without public setters, and unknown JSON properties are skipped instead of failing.
 */
@JsonAutoDetect(
        fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.ANY,
        setterVisibility = JsonAutoDetect.Visibility.ANY
  )

@JsonIgnoreProperties(ignoreUnknown=true)
public class LabelJob implements Serializable {

	private static final long serialVersionUID = 5077333859329743115L;

	private AlertCondition device = null;
	
	/**
	 * Gives Jackson an instance to fill, with copies at 0, flags false and strings null.
	 */
	private LabelJob() {}
	
	protected AlertDestination config;
	private String title;
	private boolean reversed;
	private boolean mirrored;
	protected String subtitle;
	protected int copies;
	protected boolean enabled;
	protected String footer;

	
	public LabelJob( AlertCondition device, AlertDestination config, String title, boolean reversed, boolean mirrored, String subtitle, int copies, boolean enabled ) {
		this( device, config, title, reversed, mirrored, subtitle, copies, enabled, "");
	}

	/**
	 * The only constructor that assigns fields; the others pass an empty string for an omitted
	 * title or footer.
	 */
	public LabelJob( AlertCondition device, AlertDestination config, String title, boolean reversed, boolean mirrored, String subtitle, int copies, boolean enabled, String footer ) {
		this.device = device;
		this.config = config;
		this.title = title;
		this.reversed = reversed;
		this.mirrored = mirrored;
		this.subtitle = subtitle;
		this.copies = copies;
		this.enabled = enabled;
		this.footer = footer;
	}
	
	public LabelJob( AlertCondition device, AlertDestination config, boolean reversed, boolean mirrored, String subtitle, int copies, boolean enabled ) {
		this( device, config, "", reversed, mirrored, subtitle, copies, enabled, "");
	}
	
	public LabelJob( AlertCondition device, AlertDestination config, boolean reversed, boolean mirrored, String subtitle, int copies, boolean enabled, String footer ) {
		this( device, config, "", reversed, mirrored, subtitle, copies, enabled, footer );
	}

	/**
	 * Kept out of JSON since it is derived from config; a null config throws NullPointerException.
	 */
	@JsonIgnore
	public String getModelName(){
		return this.config.upperLabel();
	}
	
	public String getSubtitle(){
		return this.subtitle;
	}
	
	public int getCopies(){
		return this.copies;
	}
	
	public AlertCondition getDevice() {
		return device;
	}
	public String getTitle() {
		return title;
	}
	public boolean getReversed() {
		return reversed;
	}
	public boolean getMirrored() {
		return mirrored;
	}
	public AlertDestination getConfig() {
		return config;
	}

	public boolean getEnabled() { return enabled; }
	
	public String getFooter() { return footer; }
	
}
