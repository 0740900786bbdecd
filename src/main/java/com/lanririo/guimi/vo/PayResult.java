/*
 * Splits the Alipay answer on ';' and keeps, for resultStatus and result, the text between "={"
 * and the closing brace.
 */
package com.lanririo.guimi.vo;

/**
 * The Alipay SDK's answer, "resultStatus={9000};result={...};...", split into its parts.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        // A null answer leaves both getters returning null.
        if (rawResult == null) return;
        for (String part : rawResult.split(";")) {
            int open = part.indexOf("={");
            // Parts lacking "={" or a closing brace are skipped. For example, in
            // "resultStatus={9000}" open is 12, so the key is "resultStatus" and substring(14, 18)
            // gives "9000".
            if (open < 0 || !part.endsWith("}")) continue;
            String key = part.substring(0, open).trim();
            String value = part.substring(open + 2, part.length() - 1);
            if ("resultStatus".equals(key)) resultStatus = value;
            else if ("result".equals(key)) result = value;
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
