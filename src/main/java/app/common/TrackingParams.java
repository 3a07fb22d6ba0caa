/*
 * Adds four source-tracking values, read from the statistics singleton's current page arguments,
 * to the base request parameters.
 */
package app.common;

import java.util.Map;

public class TrackingParams extends BaseParamsProvider {

    @Override
    protected void addParams(Map<String, String> parameters) {
        super.addParams(parameters);
        // A failure while reading page arguments is printed and ignored, so the base parameters
        // added above stay in the map.
        try {
            Map<String, String> pageArgs = Statistics.getInstance().getPageArgs();
            if (pageArgs != null) {
                parameters.put("pfrom_id", pageArgs.get("args1"));
                parameters.put("pfrom", pageArgs.get("args2"));
                parameters.put("from_id", pageArgs.get("args3"));
                parameters.put("from", pageArgs.get("args4"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
