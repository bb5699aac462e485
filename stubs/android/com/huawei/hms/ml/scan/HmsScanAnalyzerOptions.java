/* Stand-in for com.huawei.hms.ml.scan.HmsScanAnalyzerOptions (Huawei HMS Scan Kit), which no registry
   serves here: the scan options. The stand-in scanner takes typed text, so the code types are not kept. */
package com.huawei.hms.ml.scan;

public class HmsScanAnalyzerOptions {

    private HmsScanAnalyzerOptions() {
    }

    public static class Creator {

        public Creator setHmsScanTypes(int... scanTypes) {
            return this;
        }

        public HmsScanAnalyzerOptions create() {
            return new HmsScanAnalyzerOptions();
        }
    }
}
