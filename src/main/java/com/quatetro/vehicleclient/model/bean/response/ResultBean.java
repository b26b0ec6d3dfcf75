package com.quatetro.vehicleclient.model.bean.response;

/**
 * Response holding a single int result code, which reads 0 unless filled in.
 */
public class ResultBean {
    private int result;

    public int getResult() {
        return result;
    }
}
