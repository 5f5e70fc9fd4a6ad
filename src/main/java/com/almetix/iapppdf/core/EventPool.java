package com.almetix.iapppdf.core;

/**
 * View events: a reset (drop rendered pages and redraw) and a scroll to a page. Events are
 * processed at once; release hands them back.
 */
public class EventPool {

    public static class Event {
        private final AbstractViewController controller;
        private final int scrollToPage;

        Event(AbstractViewController controller, int scrollToPage) {
            this.controller = controller;
            this.scrollToPage = scrollToPage;
        }

        /** Reset: every page is rendered again. Scroll: the view moves to the page. */
        public Event process() {
            if (controller != null) {
                if (scrollToPage >= 0) {
                    controller.goToPage(scrollToPage);
                } else {
                    controller.invalidateAll();
                }
                controller.redraw();
            }
            return this;
        }

        /** Reset of one page only. */
        public Event processPage(int pageIndex) {
            if (controller != null) {
                controller.invalidatePage(pageIndex);
                controller.redraw();
            }
            return this;
        }

        public void release() {
        }
    }

    /** reason is kept for the event's callers; full resets drop every rendered page. */
    public static Event newEventReset(AbstractViewController controller, Object reason, boolean full) {
        return new Event(controller, -1);
    }

    public static Event newEventScrollTo(AbstractViewController controller, int pageIndex) {
        return new Event(controller, pageIndex);
    }
}
