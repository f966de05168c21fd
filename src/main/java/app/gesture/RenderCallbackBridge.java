package app.gesture;

/**
 * What a gesture detector of this package reports to; the events themselves are those of
 * app.render.ItemClickListener.
 */
public interface RenderCallbackBridge
{
}
