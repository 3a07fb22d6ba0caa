/*
 * Declares a single callback that receives one java.util.Date value.
 */
package app.common;

import java.util.Date;

public interface OnDateSelectListener {
    void onDateSelect(Date date);
}
