/*
 * Run on the UI thread through runOnUiThread, it passes the callback's successFlag, read at run
 * time, to the PaySysResult.
 */
package app.ad.constants;

class ResultRunnable implements Runnable {
    final PayOptionCallback payOption;

    ResultRunnable(PayOptionCallback payOptionCallback) {
        this.payOption = payOptionCallback;
    }

    public void run() {
        this.payOption.result.onResult(this.payOption.successFlag);
    }
}
