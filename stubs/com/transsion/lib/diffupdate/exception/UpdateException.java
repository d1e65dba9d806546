// Stand-in for the Transsion diff-update SDK (vendor, not served): an update failure at a stage.
package com.transsion.lib.diffupdate.exception;

public class UpdateException extends Exception {
    private final UpdateStage stage;

    public UpdateException(UpdateStage stage, String message) {
        super(message);
        this.stage = stage;
    }

    public UpdateStage getStage() {
        return stage;
    }

    @Override
    public String toString() {
        return "UpdateException{stage=" + stage + ", message=" + getMessage() + "}";
    }
}
