package kd.bd.master.vo;

/**
 * Pairs a template material with the new material copied from it.
 */
public class MaterialValueVo {
    /**
     * Kept as a string to match fdataid read with getString. The new id is a primitive, so it is
     * never null.
     */
    private final String templateMaterialId;
    private final long newMaterialId;

    public MaterialValueVo(String templateMaterialId, long newMaterialId) {
        this.templateMaterialId = templateMaterialId;
        this.newMaterialId = newMaterialId;
    }

    public String getTemplateMaterialId() {
        return templateMaterialId;
    }

    public long getNewMaterialId() {
        return newMaterialId;
    }
}
