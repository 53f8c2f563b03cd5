package com.lornetec.live800lib.live800sdk.db.bean;

import java.io.Serializable;

/**
 * Base of every stored bean. It declares no column; each subclass has its own id field.
 * LIVDataDaoUtil uses this type for its parameters and results.
 */
public class LIVDataBaseBean implements Serializable {

    public LIVDataBaseBean() {
    }
}
