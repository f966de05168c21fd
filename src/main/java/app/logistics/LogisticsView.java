package app.logistics;

import java.util.ArrayList;

/**
 * The logistics screen as LogisticsQuery reports the shipments and their traces to it.
 */
public interface LogisticsView {
    void setLogisticsList(ArrayList list);

    void appendTraces(ArrayList traces);

    void showLogisticsEmpty();

    void showLogisticsFailed();
}
