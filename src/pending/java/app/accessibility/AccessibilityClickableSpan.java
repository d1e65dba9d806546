/*
 * A clickable span that turns a click into an accessibility action on a handler, passing its span
 * id in the arguments.
 */
package app.accessibility;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

public final class AccessibilityClickableSpan extends ClickableSpan {

    private final int spanId;
    private final SpanActionHandler handler;
    private final int actionId;

    public AccessibilityClickableSpan(int spanId, SpanActionHandler handler, int actionId) {
        this.spanId = spanId;
        this.handler = handler;
        this.actionId = actionId;
    }

    @Override
    public void onClick(View widget) {
        Bundle arguments = new Bundle();
        arguments.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", spanId);
        // The action id and the bundle holding spanId go to the handler supplied at construction.
        handler.performAction(actionId, arguments);
    }
}
