/*
 * Holds one message of a ticket (id, subject, body and sender) and carries it through a Parcel.
 * The Parcel constructor must read the four fields in exactly the order writeToParcel writes them
 * (the int id, then subject, body and sender), or values land in the wrong fields.
 */
package com.renritia.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One article (message) of an OTRS ticket
 */
public class OtrsArticle implements Parcelable {

    /**
     * Android's Parcelable machinery calls this to rebuild articles, including those nested in a
     * ticket's article list.
     */
    public static final Parcelable.Creator<OtrsArticle> CREATOR = new Parcelable.Creator<OtrsArticle>() {
        public OtrsArticle createFromParcel(Parcel in) {
            return new OtrsArticle(in);
        }

        public OtrsArticle[] newArray(int size) {
            return new OtrsArticle[size];
        }
    };

    private int id;
    private String subject;
    private String body;
    private String from;

    /**
     * Empty constructor for building an article field by field through the setters.
     */
    public OtrsArticle() {
    }

    protected OtrsArticle(Parcel in) {
        id = in.readInt();
        subject = in.readString();
        body = in.readString();
        from = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero: the article holds no file descriptors.
        return 0;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public int getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    public String getFrom() {
        return from;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(subject);
        dest.writeString(body);
        dest.writeString(from);
    }
}
