/*
 * Holds one weighing record as mutable fields: quantities, material, vehicle, customer and
 * construction-site address, two excavation statuses, a note and attachments. The constructor sets
 * every string to "" and every number to 0, so a fresh instance returns no null from those
 * getters. The two excavation fields are the exception: they stay null until their setters run.
 * Those setters take stored string keys and convert them through ExcavationStatus.fromKey, so a
 * bad key throws at the moment it is set rather than later.
 */
package ch.dornevik.xmobile.module.weighing.models;

import ch.dornevik.xmobile.databasehandler.model.WeighingAttachmentModel;
import ch.dornevik.xmobile.module.weighing.enums.ExcavationStatus;
import ch.dornevik.xmobile.module.weighing.enums.State;

import java.util.ArrayList;
import java.util.List;

public class WeighingModel {

	private int nr;
	private int deviceNr;
	/**
	 * Kept separately from state. The constructor gives open false while state starts at
	 * State.OPEN, and no setter changes one when the other is set.
	 */
	private boolean open;
	private State state;
	private float quantityTo;
	private float quantityM3;
	private String rapportNr;
	private String weighingType;
	private int materialNr;
	private String materialDescription;
	private String materialUnitShort;
	private float taraWeight;
			
	private int vehicleNr;
	private String licensePlate;
	private String vehicleDescription;

	// Kunde 
	private int customerNr;
	private String customerName;
	private String customerStreet;
	private String customerZip;
	private String customerPlace;
	private String customerCountry;

	// Baustelle
	private int constructionAreaId;
	private String constructionAreaNr;
	private String constructionAreaDescription;
	private String constructionAreaStreet;
	private String constructionAreaZip;
	private String constructionAreaPlace;
	/**
	 * Left out of the constructor, so getExcavation returns null until setExcavation is called.
	 */
	private ExcavationStatus excavation;
	/**
	 * Also null until setConstructionAreaExcavation is called, for the same reason as excavation.
	 */
	private ExcavationStatus constructionAreaExcavation;
	private String constructionAreaCountry;


	// Notiz
	private String note;

	// Liste der hinzugefügten Anhänge
	private List<WeighingAttachmentModel> attachments;
	
	public WeighingModel() {
		nr = 0;
		deviceNr = 0;
		open = false;
		
		state = State.OPEN;

    	quantityTo = 0;
    	quantityM3 = 0;
    	
    	rapportNr = "";
    	weighingType= "";
    	
    	materialNr = 0;
    	materialDescription = "";
    	materialUnitShort = "";
    	taraWeight = 0;
    	vehicleNr = 0;
    	licensePlate = "";
    	vehicleDescription = "";

		customerNr = 0;
		customerName = "";
		customerStreet = "";
		customerZip = "";
		customerPlace = "";
		customerCountry = "";

		constructionAreaId = 0;
		constructionAreaNr = "";
		constructionAreaDescription = "";
		constructionAreaStreet = "";
		constructionAreaZip = "";
		constructionAreaPlace = "";
		constructionAreaCountry = "";

		note = "";
		// Starts as an empty list, so callers can add to getAttachments() straight away without a
		// null check.
		attachments = new ArrayList<>();
    }

	public int getNr() {
		return nr;
	}

	public void setNr(int nr) {
		this.nr = nr;
	}

	public int getDeviceNr() {
		return deviceNr;
	}

	public void setDeviceNr(int deviceNr) {
		this.deviceNr = deviceNr;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
	}

	public float getQuantityTo() {
		return quantityTo;
	}

	public void setQuantityTo(float quantityTo) {
		this.quantityTo = quantityTo;
	}

	public float getQuantityM3() {
		return quantityM3;
	}

	public void setQuantityM3(float quantityM3) {
		this.quantityM3 = quantityM3;
	}

	public String getRapportNr() {
		return rapportNr;
	}

	public void setRapportNr(String rapportNr) {
		this.rapportNr = rapportNr;
	}

	public String getWeighingType() {
		return weighingType;
	}

	public void setWeighingType(String weighingType) {
		this.weighingType = weighingType;
	}

	public int getMaterialNr() {
		return materialNr;
	}

	public void setMaterialNr(int materialNr) {
		this.materialNr = materialNr;
	}

	public String getMaterialDescription() {
		return materialDescription;
	}

	public void setMaterialDescription(String materialDescription) {
		this.materialDescription = materialDescription;
	}

	public String getMaterialUnitShort() {
		return materialUnitShort;
	}

	public void setMaterialUnitShort(String materialUnitShort) {
		this.materialUnitShort = materialUnitShort;
	}

	public float getTaraWeight() {
		return taraWeight;
	}

	public void setTaraWeight(float taraWeight) {
		this.taraWeight = taraWeight;
	}

	public int getVehicleNr() {
		return vehicleNr;
	}

	public void setVehicleNr(int vehicleNr) {
		this.vehicleNr = vehicleNr;
	}

	public String getLicensePlate() {
		return licensePlate;
	}

	public void setLicensePlate(String licensePlate) {
		this.licensePlate = licensePlate;
	}

	public String getVehicleDescription() {
		return vehicleDescription;
	}

	public void setVehicleDescription(String vehicleDescription) {
		this.vehicleDescription = vehicleDescription;
	}

	public int getCustomerNr() {
		return customerNr;
	}

	public void setCustomerNr(int customerNr) {
		this.customerNr = customerNr;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getCustomerStreet() {
		return customerStreet;
	}

	public void setCustomerStreet(String customerStreet) {
		this.customerStreet = customerStreet;
	}

	public String getCustomerZip() {
		return customerZip;
	}

	public void setCustomerZip(String customerZip) {
		this.customerZip = customerZip;
	}

	public String getCustomerPlace() {
		return customerPlace;
	}

	public void setCustomerPlace(String customerPlace) {
		this.customerPlace = customerPlace;
	}

	public String getCustomerCountry() {
		return customerCountry;
	}

	public void setCustomerCountry(String customerCountry) {
		this.customerCountry = customerCountry;
	}

	public int getConstructionAreaId() {
		return constructionAreaId;
	}

	public void setConstructionAreaId(int constructionAreaId) {
		this.constructionAreaId = constructionAreaId;
	}

	public String getConstructionAreaNr() {
		return constructionAreaNr;
	}

	public void setConstructionAreaNr(String constructionAreaNr) {
		this.constructionAreaNr = constructionAreaNr;
	}

	public String getConstructionAreaDescription() {
		return constructionAreaDescription;
	}

	public void setConstructionAreaDescription(String constructionAreaDescription) {
		this.constructionAreaDescription = constructionAreaDescription;
	}

	public String getConstructionAreaStreet() {
		return constructionAreaStreet;
	}

	public void setConstructionAreaStreet(String constructionAreaStreet) {
		this.constructionAreaStreet = constructionAreaStreet;
	}

	public String getConstructionAreaZip() {
		return constructionAreaZip;
	}

	public void setConstructionAreaZip(String constructionAreaZip) {
		this.constructionAreaZip = constructionAreaZip;
	}

	public String getConstructionAreaPlace() {
		return constructionAreaPlace;
	}

	public void setConstructionAreaPlace(String constructionAreaPlace) {
		this.constructionAreaPlace = constructionAreaPlace;
	}

	/**
	 * Converts the key with fromKey; for example, "2" yields ERSTBEMUSTERUNG_ERFOLGREICH. An
	 * unknown key or null throws before the assignment, so the previous value is kept.
	 */
	public void setExcavation(String excavation) {
		this.excavation = ExcavationStatus.fromKey(excavation);
	}

	public ExcavationStatus getExcavation() {
		return excavation;
	}

	/**
	 * Same conversion as setExcavation. An invalid key throws IllegalArgumentException and leaves
	 * the field unchanged.
	 */
	public void setConstructionAreaExcavation(String constructionAreaExcavation) {
		this.constructionAreaExcavation = ExcavationStatus.fromKey(constructionAreaExcavation);
	}

	public ExcavationStatus getConstructionAreaExcavation() {
		return constructionAreaExcavation;
	}

	public String getConstructionAreaCountry() {
		return constructionAreaCountry;
	}

	public void setConstructionAreaCountry(String constructionAreaCountry) {
		this.constructionAreaCountry = constructionAreaCountry;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	/**
	 * Returns the stored list itself, so changes made by the caller change this model.
	 */
	public List<WeighingAttachmentModel> getAttachments() {
		return attachments;
	}

	/**
	 * Stores the given reference as it is. Passing null replaces the empty list set by the
	 * constructor.
	 */
	public void setAttachments(List<WeighingAttachmentModel> attachments) {
		this.attachments = attachments;
	}
}
