/*
 * A mutable data holder for one tank record: the constructor fills every field except id with a
 * neutral default (zeros, empty strings, an empty attachment list, false). After that, each field
 * is read and written only through its own getter and setter, with no checks or conversion.
 */
package ch.dornevik.xmobile.databasehandler.model;

import java.util.ArrayList;
import java.util.List;

public class TankModel
{
    /**
     * The constructor does not set this field, so it keeps Java's default of 0 until setId is
     * called.
     */
    private long id;
    private int nr;
    private int vehicleNr;
    private long date;
    private int km;
    private String rapportNr;
    private String bookingText;
    private int costTypeNr;
    private int tankstationNr;
    private float quantity;
    private float amount;
    /**
     * Starts as an empty ArrayList, so a freshly built model never returns null here.
     * setAttachments stores whatever list it is given, including null, without copying it.
     */
    private List<TankAttachmentModel> attachments;
    private boolean sendToServer;

    public TankModel()
    {
        nr = 0;
        vehicleNr = 0;
        date = 0;
        km = 0;
        // Text fields start as empty strings rather than null, though their setters accept null.
        rapportNr = "";
        bookingText = "";
        costTypeNr = 0;
        tankstationNr = 0;
        quantity = 0;
        amount = 0;
        attachments = new ArrayList<>();
        sendToServer = false;
    }

    public long getId()
    {
        return id;
    }

    public void setId( long id )
    {
        this.id = id;
    }

    public int getNr()
    {
        return nr;
    }

    public void setNr( int nr )
    {
        this.nr = nr;
    }

    public int getVehicleNr()
    {
        return vehicleNr;
    }

    public void setVehicleNr( int vehicleNr )
    {
        this.vehicleNr = vehicleNr;
    }

    public long getDate()
    {
        return date;
    }

    public void setDate( long date )
    {
        this.date = date;
    }

    public int getKm()
    {
        return km;
    }

    public void setKm( int km )
    {
        this.km = km;
    }

    public String getRapportNr()
    {
        return rapportNr;
    }

    public void setRapportNr( String rapportNr )
    {
        this.rapportNr = rapportNr;
    }

    public String getBookingText()
    {
        return bookingText;
    }

    public void setBookingText( String bookingText )
    {
        this.bookingText = bookingText;
    }

    public int getCostTypeNr()
    {
        return costTypeNr;
    }

    public void setCostTypeNr( int costTypeNr )
    {
        this.costTypeNr = costTypeNr;
    }

    public int getTankstationNr()
    {
        return tankstationNr;
    }

    public void setTankstationNr( int tankstationNr )
    {
        this.tankstationNr = tankstationNr;
    }

    public float getQuantity()
    {
        return quantity;
    }

    public void setQuantity( float quantity )
    {
        this.quantity = quantity;
    }

    public float getAmount()
    {
        return amount;
    }

    public void setAmount( float amount )
    {
        this.amount = amount;
    }

    public List<TankAttachmentModel> getAttachments()
    {
        // Returns the stored list itself, so items a caller adds or removes change this model
        // directly.
        return attachments;
    }

    public void setAttachments( List<TankAttachmentModel> attachments )
    {
        this.attachments = attachments;
    }

    public boolean isSendToServer()
    {
        return sendToServer;
    }

    public void setSendToServer( boolean sendToServer )
    {
        this.sendToServer = sendToServer;
    }
}
