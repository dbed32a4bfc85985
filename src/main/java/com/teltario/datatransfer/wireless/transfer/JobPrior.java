/*
 * Priority values for TransferJob.prior; TransferManager routes jobs by them.
 */
package com.teltario.datatransfer.wireless.transfer;

public class JobPrior {
    public final static int PRIOR_LOW = 0;
    public final static int PRIOR_HIGH = 1;
}
