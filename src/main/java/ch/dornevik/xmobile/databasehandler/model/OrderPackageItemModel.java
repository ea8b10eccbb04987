/*
 * Describes one package item of an order. It holds a local id and a serverId, orderId, an
 * OrderOrigin, item numbers, a mark, quantity and quantityCustom, product title, weight, volume,
 * loadingMeter, pallet and note, plus artikelNr, basiseinheit, kommentar and the flags ladenOk and
 * abladenOk. The constructor gives every field except id a neutral value. Each field is handled
 * through its own getter and setter, with no checks or derived values.
 */
package ch.dornevik.xmobile.databasehandler.model;

import ch.dornevik.xmobile.module.general.enums.OrderOrigin;

public class OrderPackageItemModel {
    private long id;
    private OrderOrigin orderOrigin;
    private int serverId;
    private int nr;
    private int orderId;
    private String mark;
    /**
     * quantity and quantityCustom are two separate floats; neither setter updates the other, so
     * they can differ.
     */
    private float quantity;
    private int packageItemNr;
    private String productTitle;
    /**
     * weight, volume, loadingMeter and pallet are stored as given and are not computed from
     * quantity, so changing quantity leaves them unchanged.
     */
    private float weight;
    private float volume;
    private float loadingMeter;
    private float pallet;
    private float quantityCustom;
    private String note;

    /**
     * artikelNr is a String, unlike the int nr and packageItemNr, so it keeps leading zeros or
     * letters exactly as set.
     */
    private String artikelNr;
    private String basiseinheit;
    private String kommentar;
    private boolean ladenOk;
    private boolean abladenOk;

    /**
     * Strings start empty, floats at 0, orderOrigin at OrderOrigin.UNDEFINED and both flags at
     * false; id stays 0 until setId is called.
     */
    public OrderPackageItemModel() {

        orderOrigin = OrderOrigin.UNDEFINED;
        serverId = 0;
        nr = 0;
        orderId = 0;
        mark = "";
        quantity = 0;
        packageItemNr = 0;
        productTitle = "";
        weight = 0;
        volume = 0;
        loadingMeter = 0;
        pallet = 0;
        quantityCustom = 0;
        note = "";

        artikelNr = "";
        basiseinheit = "";
        kommentar = "";
        ladenOk = false;
        abladenOk = false;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public OrderOrigin getOrderOrigin() {
        return orderOrigin;
    }

    public void setOrderOrigin(OrderOrigin orderOrigin) {
        this.orderOrigin = orderOrigin;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public int getNr() {
        return nr;
    }

    public void setNr(int nr) {
        this.nr = nr;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public float getQuantity() {
        return quantity;
    }

    public void setQuantity(float quantity) {
        this.quantity = quantity;
    }

    public int getPackageItemNr() {
        return packageItemNr;
    }

    public void setPackageItemNr(int packageItemNr) {
        this.packageItemNr = packageItemNr;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public void setProductTitle(String productTitle) {
        this.productTitle = productTitle;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getLoadingMeter() {
        return loadingMeter;
    }

    public void setLoadingMeter(float loadingMeter) {
        this.loadingMeter = loadingMeter;
    }

    public float getPallet() {
        return pallet;
    }

    public void setPallet(float pallet) {
        this.pallet = pallet;
    }

    public float getQuantityCustom() {
        return quantityCustom;
    }

    public void setQuantityCustom(float quantityCustom) {
        this.quantityCustom = quantityCustom;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getArtikelNr() {
        return artikelNr;
    }

    public void setArtikelNr(String artikelNr) {
        this.artikelNr = artikelNr;
    }

    public String getBasiseinheit() {
        return basiseinheit;
    }

    public void setBasiseinheit(String basiseinheit) {
        this.basiseinheit = basiseinheit;
    }

    public String getKommentar() {
        return kommentar;
    }

    public void setKommentar(String kommentar) {
        this.kommentar = kommentar;
    }

    /**
     * These boolean getters use the get prefix rather than is, so code that looks them up by name
     * has to use getLadenOk and getAbladenOk.
     */
    public boolean getLadenOk() {
        return ladenOk;
    }

    public void setLadenOk(boolean ladenOk) {
        this.ladenOk = ladenOk;
    }

    public boolean getAbladenOk() {
        return abladenOk;
    }

    public void setAbladenOk(boolean abladenOk) {
        this.abladenOk = abladenOk;
    }
}
