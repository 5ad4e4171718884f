/*
 * In-process stand-in for com.businessobjects.dsws.reportengine.ViewSupport of the BI 4 web-services SDK,
 * for this project's tests and runs. Only the members that com.zendenia.bobjxi40 calls are here.
 */
package com.businessobjects.dsws.reportengine;

/** The format, type and mode of an asked view. */
public class ViewSupport {

    OutputFormatType.Enum outputFormat;
    ViewType.Enum viewType;
    ViewModeType.Enum viewMode;

    private ViewSupport() {
    }

    public void setOutputFormat(OutputFormatType.Enum outputFormat) {
        this.outputFormat = outputFormat;
    }

    public void setViewType(ViewType.Enum viewType) {
        this.viewType = viewType;
    }

    public void setViewMode(ViewModeType.Enum viewMode) {
        this.viewMode = viewMode;
    }

    public static final class Factory {
        private Factory() {
        }

        public static ViewSupport newInstance() {
            return new ViewSupport();
        }
    }
}
