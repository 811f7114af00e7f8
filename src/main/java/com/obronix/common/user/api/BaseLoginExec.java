package com.obronix.common.user.api;

/**
 * A login executor; release frees what it holds when another one replaces it.
 */
public abstract class BaseLoginExec {

    /**
     * Implementations free their own resources here; this class holds none.
     */
    public abstract void release();
}
