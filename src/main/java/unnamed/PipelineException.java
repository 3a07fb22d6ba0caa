/*
 * Checked exception whose message is des; it also keeps domain, location, description (taken from
 * ext) and a long timestamp.
 */
package unnamed;

public final class PipelineException extends Exception {
    public String domain;
    private String location;
    public String description;
    private long timestamp;

    public PipelineException() {
    }

    public PipelineException(String des, String domain, String loc, String ext, long t) {
        super(des);
        this.domain = domain;
        this.location = loc;
        this.description = ext;
        this.timestamp = t;
    }
}
