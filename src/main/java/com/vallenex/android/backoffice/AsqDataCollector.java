package com.vallenex.android.backoffice;

import com.vallenex.android.ItvSession;
import com.vallenex.android.utils.ItvLog;

import java.util.Map;

public class AsqDataCollector {
    private final static String TAG = AsqDataCollector.class.getSimpleName();

    private String asqTitle = "";
    private String version = "";

    private boolean status = false;
    private int nResults = 0;
    private int nCol = 0;
    private int nRow = 0;
    private int size = 0;
    private int maxRowSize = 0;




    /**
     * Starts empty, so every accessor returns "" or an empty array until a reply with rows has
     * been parsed.
     */
    private String[] asqDataList = {};

    private boolean extractAsqDataPortion(String asqData) {
        String[] items=asqData.split("\n");
        if (items.length >= 9) {
            String[] nrows=items[5].split("=");
            if (nrows.length >= 2 ) {
                int numRows = Integer.parseInt(nrows[1]);
                if (numRows > 0 ) {
                    asqDataList = new String[numRows];
                    for (int i = 0; i < numRows; i++) {
                        asqDataList[i] = items[i + 8];
                    }
                }
            }
        }
        return true;
    }

    /**
     * Each field is reset just before its line is checked, so a short reply leaves defaults rather
     * than earlier values. Only the text after the first "=" and before any second one is used:
     * "version=1=2" gives "1". The title comes from "<Main>", which splits into "" and "Main".
     * Status is true only for exactly "pass". Numeric lines with non-numeric values throw
     * NumberFormatException.
     */
    private boolean extractAsqHeaderData(String asqData) {
        String[] headersPlaceHolder = {""};

        String[] items=asqData.split("\n");

        asqTitle = "";
        if (items.length >= 1 ) {
            String[] titlesplit=items[0].split("[<>]");
            if (titlesplit.length >= 2) {
                asqTitle = titlesplit[1];
            }
        }
        version = "";
        if (items.length >= 2 ) {
            String[] versionsplit=items[1].split("=");
            if (versionsplit.length >= 2) {
                version = versionsplit[1];
            }
        }

        status = false;
        if (items.length >= 3 ) {
            String[] statussplit=items[2].split("=");
            if (statussplit.length >= 2) {
                status = (statussplit[1].compareTo("pass") == 0);
            }
        }

        nResults = 0;
        if (items.length >= 4 ) {
            String[] results=items[3].split("=");
            if (results.length >= 2) {
                nResults = Integer.parseInt(results[1]);
            }
        }

        nCol = 0;
        if (items.length >= 5 ) {
            String[] cols=items[4].split("=");
            if (cols.length >= 2) {
                nCol = Integer.parseInt(cols[1]);
            }
        }

        nRow = 0;
        if (items.length >= 6 ) {
            String[] rows=items[5].split("=");
            if (rows.length >= 2) {
                nRow = Integer.parseInt(rows[1]);
            }
        }

        size = 0;
        if (items.length >= 7 ) {
            // The local array shadows the field of the same name, which is why the assignment
            // below goes through this.size.
            String[] size=items[6].split("=");
            if (size.length >= 2) {
                this.size = Integer.parseInt(size[1]);
            }
        }

        maxRowSize = 0;
        if (items.length >= 8 ) {
            String[] maxrowsize=items[7].split("=");
            if (maxrowsize.length >= 2) {
                this.maxRowSize = Integer.parseInt(maxrowsize[1]);
            }
        }
        return true;
    }

    public boolean isAsqStatus() {
        return status;
    }

    /**
     * An index past the end gives "" instead of throwing.
     */
    public String getDataRow(int index) {
        if (asqDataList.length > index) {
            return asqDataList[index];
        }
        else {
            return "";
        }
    }

    public int getNumDataRows() {
        return asqDataList.length;
    }

    /**
     * The limit of 2 separates the first column from the rest, and the rest is then split on every
     * pipe. "a|b|c" gives ["b","c"]. A row without a pipe gives an empty array. Trailing empty
     * columns are dropped by String.split, so "a|b|" gives ["b"].
     */
    public String[] getParsedRowData(int index) {
        String[] returnData = {};
        if (asqDataList.length > index) {

            String[] rowData = asqDataList[index].split("\\|", 2);
            if (rowData.length > 1) {
                returnData = rowData[1].split("\\|");
            }
        }
        return returnData;
    }


    /**
     * The index is counted from the second column: for row "a|b|c", index 0 returns "b". Any
     * missing row or column yields "".
     */
    public String getItemFromRowData(int row, int index) {
        //edge doesn't count the first column!!!
        if (asqDataList.length > row) {
            String[] rowData = asqDataList[row].split("\\|", 2);
            if (rowData.length > 1) {
                String[] returnData = rowData[1].split("\\|");
                if (returnData.length > index) {
                    return returnData[index];
                }
            }
        }
        return "";
    }

    public void cleardata() {
        asqDataList = new String[]{};
    }

    /**
     * Pairs are appended in the map's iteration order as "&key=value" without encoding, so "svc"
     * with {k=v} becomes "svc&k=v". A null map sends only the service name. The header is parsed
     * before the rows, and both parse the same reply string.
     */
    public void invokeAsqRequest(String serviceName, Map<String, String> requestMap) {
        String reqs = serviceName;
        if (requestMap != null ) {
            for(String key : requestMap.keySet()) {
               reqs += "&" + key + "=" + requestMap.get(key);
           }
        }
        ItvLog.d(TAG, "invokeAsqRequest Request : " + reqs );
        if (!reqs.isEmpty()) {

            String asqData =
                    ItvSession.getInstance().getEdgeManager().getAsqData(reqs);
            // An empty reply leaves all state from the previous call untouched.
            if (!asqData.isEmpty()) {
                ItvLog.d(TAG, "invokeAsqRequest : ASQ Data received:" + asqData);
                extractAsqHeaderData(asqData);

                extractAsqDataPortion(asqData);
            } else {
                ItvLog.d(TAG, "invokeAsqRequest : No ASQ Data received:" );
            }
        }
    }


}
