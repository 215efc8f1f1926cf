/*
 * Carries one ticket's id, title, number, type, creation date, status and article list, plus a
 * failed flag, and lets them pass between Android components as a Parcelable. Setters fill the
 * fields and getters read them. writeToParcel and the Parcel constructor handle the same values in
 * the same order, and each article is written and rebuilt through OtrsArticle's own CREATOR.
 */
package com.renritia.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The encapsulation for OTRS Ticket and its articles
 */
public class OtrsTicket implements Parcelable {


    //----------------------------------------------------------------------------------------------
    //  Constants
    //----------------------------------------------------------------------------------------------

    public static final Parcelable.Creator<OtrsTicket> CREATOR = new Parcelable.Creator<OtrsTicket>() {
        // Android calls this when unpacking a ticket. It delegates to the Parcel constructor, so
        // the read order is kept in one place.
        public OtrsTicket createFromParcel(Parcel in) {
            return new OtrsTicket(in);
        }

        public OtrsTicket[] newArray(int size) {
            return new OtrsTicket[size];
        }
    };

    //----------------------------------------------------------------------------------------------
    //  Variables
    //----------------------------------------------------------------------------------------------

    private int id;
    private String title;
    private String ticketNumber;
    private String type;
    private String creationDate;
    private String status;
    /**
     * Starts as an empty list, so a fresh ticket returns a list from getArticles. setArticles and
     * the Parcel constructor replace this reference outright.
     */
    private ArrayList<OtrsArticle> articles = new ArrayList<>();
    boolean failed;


    //----------------------------------------------------------------------------------------------
    //  Constructors
    //----------------------------------------------------------------------------------------------

    public OtrsTicket() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: the int id, then five strings, then the
     * typed list. Moving any read shifts every later value onto the wrong field.
     */
    protected OtrsTicket(Parcel in) {
        id = in.readInt();
        title = in.readString();
        ticketNumber = in.readString();
        type = in.readString();
        creationDate = in.readString();
        status = in.readString();
        // createTypedArrayList returns null when a null list was written, so an unparcelled ticket
        // can hold a null list here.
        articles = in.createTypedArrayList(OtrsArticle.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }
    
    public void setFailed(boolean failed) {
        this.failed = failed;
    }
    
    public void setId(int id) {
        this.id = id;
    }
        
    public void setTitle(String title) {
        this.title = title;
    }

    public void setTicketNumber(String ticketNumber) {
        this.ticketNumber = ticketNumber;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show up in this ticket.
     */
    public void setArticles(ArrayList<OtrsArticle> articles) {
        this.articles = articles;
    }

    public boolean hasFailed() {
        return failed;
    }
    
    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
    
    public String getTicketNumber() {
        return ticketNumber;
    }
    
    public String getType() {
        return type;
    }
    
    public String getCreationDate() {
        return creationDate;
    }
    
    public String getStatus() {
        return status;
    }
    
    public ArrayList<OtrsArticle> getArticles() {
        return articles;
    }


    //----------------------------------------------------------------------------------------------
    //  Necessary Implemented Methods
    //----------------------------------------------------------------------------------------------

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(ticketNumber);
        dest.writeString(type);
        dest.writeString(creationDate);
        dest.writeString(status);
        // Each article is written through its own writeToParcel. This must stay the last write to
        // match the constructor's reads.
        dest.writeTypedList(articles);
    }
}
