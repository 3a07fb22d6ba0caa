/*
 * Snapshot of the active network taken from ConnectivityManager: state, type, availability and
 * type name. from queries the system service. When the service or the active network info is
 * missing, it falls back to the default snapshot (DISCONNECTED, type -1, not available, "NONE");
 * otherwise fromInfo overwrites all four builder defaults. equals and hashCode cover all four
 * fields, so two snapshots are equal when they describe the same network state.
 */
package app.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStatus {

    /**
     * The fields are public and non-final, so a caller can change a snapshot after it is built,
     * and that also changes its equals and hashCode.
     */
    public NetworkInfo.State state;

    public int type;

    public boolean available;

    public String typeName;

    public static NetworkStatus getDefault() {
        return newBuilder().build();
    }

    /**
     * The snapshot is taken at call time and is not updated later.
     */
    public static NetworkStatus from(Context context) {
        ConnectivityManager connectivityManager = getConnectivityManager(context);
        return fromManager(connectivityManager);
    }

    private static ConnectivityManager getConnectivityManager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    protected static NetworkStatus fromManager(ConnectivityManager connectivityManager) {
        if (connectivityManager != null) {
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            if (netInfo != null) {
                return fromInfo(netInfo);
            }
            return getDefault();
        }
        return getDefault();
    }

    private static NetworkStatus fromInfo(NetworkInfo netInfo) {
        Builder builder = new Builder();
        builder.setState(netInfo.getState())
               .setType(netInfo.getType())
               .setAvailable(netInfo.isAvailable())
               .setTypeName(netInfo.getTypeName());
        return builder.build();
    }

    private NetworkStatus(Builder builder) {
        this.state = builder.state;
        this.type = builder.type;
        this.available = builder.available;
        this.typeName = builder.typeName;
    }

    private NetworkStatus() {
        this(newBuilder());
    }

    private static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NetworkStatus that = (NetworkStatus) o;

        if (type != that.type) return false;
        if (available != that.available) return false;
        if (state != that.state) return false;
        // state and typeName are dereferenced here and in hashCode, so both are expected to be
        // non-null, as the builder defaults are.
        return typeName.equals(that.typeName);
    }

    @Override
    public int hashCode() {
        int result = state.hashCode();
        // Standard fold with multiplier 31; available adds 1 or 0.
        result = 31 * result + type;
        result = 31 * result + (available ? 1 : 0);
        result = 31 * result + typeName.hashCode();
        return result;
    }

    public static class Builder {

        private NetworkInfo.State state = NetworkInfo.State.DISCONNECTED;

        /**
         * -1 marks no network, apart from the ConnectivityManager types, which start at 0 with
         * TYPE_MOBILE.
         */
        private int type = -1;

        private boolean available = false;

        private String typeName = "NONE";

        public Builder setState(NetworkInfo.State state) {
            this.state = state;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setAvailable(boolean available) {
            this.available = available;
            return this;
        }

        public Builder setTypeName(String typeName) {
            this.typeName = typeName;
            return this;
        }

        public NetworkStatus build() {
            return new NetworkStatus(this);
        }
    }
}
