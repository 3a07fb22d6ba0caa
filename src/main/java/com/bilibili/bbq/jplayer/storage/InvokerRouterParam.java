/*
 * Carries a route id and an optional Router (scheme, host and path strings) as a Parcelable, so it
 * can be passed inside a Parcel. The superclass InvokerParam is built with the fixed value 8 and
 * parcels its own fields first. This class then appends routeId and the router, and the Parcel
 * constructor reads them back in that same order. RouterComment is a Router subtype holding a
 * start and end position, and it has its own CREATOR that is used when the stored router is of
 * that type.
 */
package com.bilibili.bbq.jplayer.storage;

import android.os.Parcel;
import android.os.Parcelable;

public class InvokerRouterParam extends InvokerParam implements Parcelable {

    public long routeId;

    public Router router;

    public InvokerRouterParam(long routeId, Router router) {
        super(8);
        this.routeId = routeId;
        this.router = router;
    }

    protected InvokerRouterParam(Parcel in) {
        super(in);
        routeId = in.readLong();
        // readParcelable reads the class name that writeParcelable recorded, so a RouterComment
        // written here comes back through RouterComment.CREATOR, and a null router written on the
        // other side reads back as null.
        router = in.readParcelable(Router.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass fields must go first because the Parcel constructor calls super(in)
        // before reading routeId; swapping the order would misalign every later read.
        super.writeToParcel(dest, flags);
        dest.writeLong(routeId);
        dest.writeParcelable(router, flags);
    }

    public static final Creator<InvokerRouterParam> CREATOR = new Creator<InvokerRouterParam>() {
        @Override
        public InvokerRouterParam createFromParcel(Parcel in) {
            return new InvokerRouterParam(in);
        }

        @Override
        public InvokerRouterParam[] newArray(int size) {
            return new InvokerRouterParam[size];
        }
    };

    /**
     * Plain holder of three strings; any of them may be null, because writeString and readString
     * carry null through unchanged.
     */
    public static class Router implements Parcelable {

        public String scheme;
        public String host;
        public String path;

        public Router() {
        }

        public Router(String scheme, String host, String path) {
            this.scheme = scheme;
            this.host = host;
            this.path = path;
        }

        protected Router(Parcel in) {
            scheme = in.readString();
            host = in.readString();
            path = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(scheme);
            dest.writeString(host);
            dest.writeString(path);
        }

        public static final Creator<Router> CREATOR = new Creator<Router>() {
            @Override
            public Router createFromParcel(Parcel in) {
                return new Router(in);
            }

            @Override
            public Router[] newArray(int size) {
                return new Router[size];
            }
        };
    }

    /**
     * Adds startPos and endPos to the Router shape; its parcel form holds only these two longs,
     * written and read in the same order.
     */
    public static class RouterComment extends Router implements Parcelable {

        public long startPos;
        public long endPos;

        public RouterComment(long startPos, long endPos) {
            this.startPos = startPos;
            this.endPos = endPos;
        }

        protected RouterComment(Parcel in) {
            startPos = in.readLong();
            endPos = in.readLong();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(startPos);
            dest.writeLong(endPos);
        }

        public static final Creator<RouterComment> CREATOR = new Creator<RouterComment>() {
            @Override
            public RouterComment createFromParcel(Parcel in) {
                return new RouterComment(in);
            }

            @Override
            public RouterComment[] newArray(int size) {
                return new RouterComment[size];
            }
        };
    }
}
