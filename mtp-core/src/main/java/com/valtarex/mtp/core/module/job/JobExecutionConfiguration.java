package com.valtarex.mtp.core.module.job;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * Bound from properties under the taf.job prefix. The field initialisers are the defaults used
 * when a property is absent.
 */
@Component
@ConfigurationProperties(prefix = "taf.job")
public class JobExecutionConfiguration
{

    private int hoursToKeepEndedJobs = 24;
    /**
     * Seconds, used two ways. A command whose expectedCompletionTime exceeds this gets low
     * priority. Each wait on a member future also polls every value + 1 seconds, so the default
     * gives 6-second polls.
     */
    private int highPriorityMaxExecTime = 5;

    /**
     * Each thread count defaults to 32.
     */
    private int highPriorityExecThreads = 32;
    private int lowPriorityExecThreads = 32;
    private int nestedJobsL1ExecThreads = 32;
    private boolean executorsStatisticsEnabled = false;

    private boolean roundRobinMemberSelectorBalancer = true;

    /**
     * @return the hoursToKeepEndedJobs
     */
    public int getHoursToKeepEndedJobs()
    {
        return hoursToKeepEndedJobs;
    }

    /**
     * @param hoursToKeepEndedJobs the hoursToKeepEndedJobs to set
     */
    public void setHoursToKeepEndedJobs(int hoursToKeepEndedJobs)
    {
        this.hoursToKeepEndedJobs = hoursToKeepEndedJobs;
    }

    /**
     * @return the roundRobinMemberSelectorBalancer
     */
    public boolean isRoundRobinMemberSelectorBalancer()
    {
        return roundRobinMemberSelectorBalancer;
    }

    /**
     * @param roundRobinMemberSelectorBalancer the roundRobinMemberSelectorBalancer to set
     */
    public void setRoundRobinMemberSelectorBalancer(boolean roundRobinMemberSelectorBalancer)
    {
        this.roundRobinMemberSelectorBalancer = roundRobinMemberSelectorBalancer;
    }

    /**
     * @return the nestedJobsL1ExecThreads
     */
    public int getNestedJobsL1ExecThreads()
    {
        return nestedJobsL1ExecThreads;
    }

    /**
     * @param nestedJobsL1ExecThreads the nestedJobsL1ExecThreads to set
     */
    public void setNestedJobsL1ExecThreads(int nestedJobsL1ExecThreads)
    {
        this.nestedJobsL1ExecThreads = nestedJobsL1ExecThreads;
    }

    /**
     * @return the executorsStatisticsEnabled
     */
    public boolean isExecutorsStatisticsEnabled()
    {
        return executorsStatisticsEnabled;
    }

    /**
     * @param executorsStatisticsEnabled sets the statistics enabled
     */
    public void setExecutorsStatisticsEnabled(boolean executorsStatisticsEnabled)
    {
        this.executorsStatisticsEnabled = executorsStatisticsEnabled;
    }

    /**
     * @return the highPriorityMaxExecTime
     */
    public int getHighPriorityMaxExecTime()
    {
        return highPriorityMaxExecTime;
    }

    /**
     * @param highPriorityMaxExecTime the highPriorityMaxExecTime to set
     */
    public void setHighPriorityMaxExecTime(int highPriorityMaxExecTime)
    {
        this.highPriorityMaxExecTime = highPriorityMaxExecTime;
    }

    /**
     * @return the highPriorityExecThreads
     */
    public int getHighPriorityExecThreads()
    {
        return highPriorityExecThreads;
    }

    /**
     * @param highPriorityExecThreads the highPriorityExecThreads to set
     */
    public void setHighPriorityExecThreads(int highPriorityExecThreads)
    {
        this.highPriorityExecThreads = highPriorityExecThreads;
    }

    /**
     * @return the lowPriorityExecThreads
     */
    public int getLowPriorityExecThreads()
    {
        return lowPriorityExecThreads;
    }

    /**
     * @param lowPriorityExecThreads the lowPriorityExecThreads to set
     */
    public void setLowPriorityExecThreads(int lowPriorityExecThreads)
    {
        this.lowPriorityExecThreads = lowPriorityExecThreads;
    }
}
