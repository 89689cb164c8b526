/*
 * Feeds values from several flows into the view model's state, with caseIndex choosing which flow
 * this instance serves. Index 0 maps connection states to status text and the reconnecting flag, 1
 * passes incoming messages on, 2 writes latitude, and any other index writes longitude. Each
 * branch writes straight into a view model field and returns Unit without suspending, so the
 * continuation argument is not used.
 */
package app.camera.viewmodel;

import kotlin.Unit;

import kotlinx.coroutines.flow.FlowCollector;

import flow.StateFlowImpl;

import app.webrtc.client.ConnectionState;

import kotlin.NoWhenBranchMatchedException;

public final class FieldStateCollector implements FlowCollector {
    /**
     * Fixed at construction, so one collector instance handles exactly one kind of value for its
     * whole life.
     */
    public final int caseIndex;
    public final AppViewModel viewModel;

    public FieldStateCollector(AppViewModel appViewModel, int caseIndex) {
        this.caseIndex = caseIndex;
        this.viewModel = appViewModel;
    }

    @Override
    public final Object emit(Object obj, kotlin.coroutines.Continuation continuation) {
        Unit unit = Unit.INSTANCE;
        switch (this.caseIndex) {
            case 0:
                ConnectionState connectionState = (ConnectionState) obj;
                AppViewModel appViewModel = this.viewModel;
                StateFlowImpl statusText = appViewModel.statusText;
                // Ordinals 0 and 1 keep "Connecting...", 2 gives "Streaming", 3 also raises the
                // reconnecting flag and gives "Reconnecting...", and 4 and 5 give "Disconnected".
                // Any other ordinal throws NoWhenBranchMatchedException before the status is
                // written.
                int ordinal = connectionState.ordinal();
                StateFlowImpl isReconnecting = appViewModel.isReconnecting;
                String status = "Connecting...";
                if (ordinal != 0 && ordinal != 1) {
                    if (ordinal != 2) {
                        if (ordinal != 3) {
                            if (ordinal != 4 && ordinal != 5) {
                                throw new NoWhenBranchMatchedException();
                            }
                            status = "Disconnected";
                        } else {
                            Boolean bool = Boolean.TRUE;
                            isReconnecting.getClass();
                            isReconnecting.updateState(null, bool);
                            status = "Reconnecting...";
                        }
                    } else {
                        status = "Streaming";
                    }
                }
                // getClass() only forces a null check on the flow, so a null field fails here
                // rather than inside updateState.
                statusText.getClass();
                statusText.updateState(null, status);
                // Only CONNECTED lowers the reconnecting flag. States that map to "Disconnected"
                // leave it at whatever value it last had.
                if (connectionState == ConnectionState.CONNECTED) {
                    Boolean bool2 = Boolean.FALSE;
                    isReconnecting.getClass();
                    isReconnecting.updateState(null, bool2);
                }
                return unit;
            case 1:
                this.viewModel.incomingMessage.setValue((String) obj);
                return unit;
            case 2:
                // Any Number is accepted and widened to double, so an Integer or Float emission
                // also lands as a Double in latitude.
                double doubleValue = ((Number) obj).doubleValue();
                StateFlowImpl latitude = this.viewModel.latitude;
                Double latitudeValue = new Double(doubleValue);
                latitude.getClass();
                latitude.updateState(null, latitudeValue);
                return unit;
            default:
                // Every index other than 0, 1 and 2 reaches this branch and is treated as a
                // longitude value.
                double doubleValue2 = ((Number) obj).doubleValue();
                StateFlowImpl longitude = this.viewModel.longitude;
                Double longitudeValue = new Double(doubleValue2);
                longitude.getClass();
                longitude.updateState(null, longitudeValue);
                return unit;
        }
    }
}
