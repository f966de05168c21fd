package app.entity;

/**
 * One region of the local area table, as AreaManager.queryRegion finds it by id.
 */
public class Region {
    private String name;
    private String mergerName;
    private String zipCode;

    public void setName(String name) {
        this.name = name;
    }

    public void setMergerName(String mergerName) {
        this.mergerName = mergerName;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    /**
     * The full comma-separated name (province,city,district) that callers split or prefix to the
     * street address.
     */
    public String getRegionName() {
        return mergerName;
    }
}
