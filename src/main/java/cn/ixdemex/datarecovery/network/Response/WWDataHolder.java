/*
 * Holds a WWData in a public field next to private state, enabled, name, token and timestamp
 * values.
 */
package cn.ixdemex.datarecovery.network.Response;

public class WWDataHolder {
    public WWData data;
        private int state;
        private boolean enabled;
        private String name;
        private String token;
        private long timestamp;



}
