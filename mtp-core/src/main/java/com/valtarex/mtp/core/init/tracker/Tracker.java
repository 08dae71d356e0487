/*
 * Counts finished steps against a total, remembers the step in progress with its message
 * parameters, and renders this as localized JSON. Callers reset with a total, may grow it with
 * addToTotal, then report work through setCurrentStep and doneStep, while getJsonDetails can read
 * the state at any time. Subclasses supply only the error code tied to the tracker.
 */
package com.valtarex.mtp.core.init.tracker;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.i18n.MtpI18n;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

public abstract class Tracker {

    private static final String CURRENT = "currentStep";
    private static final String DONE = "done";
    private static final String TOTAL = "total";
    private static final String PROGRESS = "progress";

    private static final String LOCALE_PREFIX = "mtp.core.init.steps.";

    private int total = 0;
    private int done = 0;

    private Step currentStep;

    private Object[] localeParams;

    abstract public MtpCoreError getMtpCoreError();

    /**
     * Clears the current step as well, so getJsonDetails omits currentStep until a step is set
     * again.
     */
    public void reset(int total) {
        this.total = total;
        this.localeParams = null;
        this.currentStep = null;
        done = 0;
    }

    public void addToTotal(int addAmount) {
        this.total += addAmount;
    }

    public int getTotal() {
        return total;
    }

    public int getDone() {
        return done;
    }

    /**
     * Calling setCurrentStep with no extra arguments stores an empty parameter array, not null,
     * before one more step is counted.
     */
    public void done() {
        this.setCurrentStep(Step.INITIALIZING);
        done++;
    }

    public void allDone() {
        done = total;
    }

    public Object[] getLocaleParams() {
        return this.localeParams;
    }

    public void setCurrentStep(Step step, String... localeParams) {
        this.currentStep = step;
        this.localeParams = localeParams;
    }

    /**
     * Jumps straight to total when this is the last pending step and it matches the current step:
     * with total 3, done 2 and current START_APP, doneStep(START_APP) gives done 3. Any other call
     * counts one step through done(), which also switches the current step to INITIALIZING.
     */
    public void doneStep(Step step) {
        // if last step done then all done
        if (isPending() && stepsPending()<=1 && currentStep.equals(step)) {
            allDone();
        }
        else {
            done();
        }
    }

    public int stepsPending() {
        return this.total - this.done;
    }

    public boolean isPending() {
        return this.total > this.done;
    }

    /**
     * Returns the details wrapped under a progress key, with total and done as strings, e.g.
     * {"progress":{"total":"5","done":"2"}}. currentStep is added only when a step is set; its
     * text comes from the key mtp.core.init.steps plus the step's key, such as
     * mtp.core.init.steps.startApplication, filled with the stored parameters.
     */
    public ObjectNode getJsonDetails(MtpI18n mtpI18n) {
        ObjectNode details = JsonUtil.createObjectNode();
        // total
        details.set(TOTAL, new TextNode(String.valueOf(total)));
        // done
        details.set(DONE, new TextNode(String.valueOf(done)));
        // currentStep
        if (this.currentStep != null) {
            String currentStepLocaleKey = LOCALE_PREFIX + currentStep.getLocaleKey();
            details.set(CURRENT,
                new TextNode(mtpI18n.getString(currentStepLocaleKey, this.getLocaleParams())));
        }
        ObjectNode progress = JsonUtil.createObjectNode();
        progress.set(PROGRESS, details);
        return progress;
    }

    /**
     * Each constant carries the key suffix that getJsonDetails uses to look up its message.
     */
    public enum Step {

        ADD_HOT_DEPLOY_PACKAGES("addHotDeployPackages"),
        CLEANUP("cleanup"),
        INITIALIZING("initializing"),
        LOAD_METADAT_CACHE("initMetaDataDefinitionsCache"),
        ONE_TIME_INIT("oneTimeInitialization"),
        WAIT_FOR_DB("waitForDBToBeReady"),
        START_PLUGIN("startPlugin"),
        STOPPED_FOR_UPGRADE("upgradeStop"),
        UPGRADE_NEEDED("upgradeNeeded"),
        UPGRADE_FAILED("upgradeFailure"),
        START_SCHEDULER("startScheduler"),
        START_APP("startApplication");

        String localeKey;

        Step(String localeKey) {
            this.localeKey = localeKey;
        }

        public String getLocaleKey() {
            return this.localeKey;
        }
    }
}
