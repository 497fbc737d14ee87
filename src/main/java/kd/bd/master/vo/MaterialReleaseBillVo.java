package kd.bd.master.vo;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * One material release bill: its request rows, its control strategy and the proposer's user id.
 */
public class MaterialReleaseBillVo {
    /**
     * Fields keep the references given. A later change to the caller's list shows through
     * getDatas.
     */
    private final List<DynamicObject> datas;
    private final String ctrlstrategy;
    private final String proposer;

    public MaterialReleaseBillVo(List<DynamicObject> datas, String ctrlstrategy, String proposer) {
        this.datas = datas;
        this.ctrlstrategy = ctrlstrategy;
        this.proposer = proposer;
    }

    public List<DynamicObject> getDatas() {
        return datas;
    }

    public String getCtrlstrategy() {
        return ctrlstrategy;
    }

    public String getProposer() {
        return proposer;
    }
}
