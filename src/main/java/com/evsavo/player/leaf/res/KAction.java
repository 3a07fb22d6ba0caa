/*
 * Parcelable pair of int values, an action type and an action value, both zero by default; the
 * setters return this so calls can be chained.
 */
package com.evsavo.player.leaf.res;

import android.os.Parcel;
import android.os.Parcelable;

public class KAction implements Parcelable {

    /**
     * Reads the fields in the same order writeToParcel writes them; the two must stay matched, or
     * the values swap on unparcelling.
     */
    protected KAction(Parcel in) {
        actionType = in.readInt();
        actionValue = in.readInt();
    }

    public static final Creator<KAction> CREATOR = new Creator<KAction>() {
        @Override
        public KAction createFromParcel(Parcel source) {
            return new KAction(source);
        }

        @Override
        public KAction[] newArray(int size) {
            return new KAction[size];
        }
    };

    public KAction() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(actionType);
        dest.writeInt(actionValue);
    }

    private int actionType = 0;
    private int actionValue = 0;

    public int getActionType() {
        return actionType;
    }

    public int getActionValue() {
        return actionValue;
    }

    public KAction setActionType(int actionType) {
        this.actionType = actionType;
        return this;
    }

    public KAction setActionValue(int actionValue) {
        this.actionValue = actionValue;
        return this;
    }


    @Override
    public int describeContents() {
        return 0;
    }
}
