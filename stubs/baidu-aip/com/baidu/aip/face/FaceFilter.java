// Stand-in for Baidu AIP face SDK: tracked-face events.
package com.baidu.aip.face;

import android.graphics.Bitmap;

public class FaceFilter {
    public enum Event { OnEnter, OnUpdate, OnLeave }

    public interface OnTrackListener {
        void onTrack(TrackedModel trackedModel);
    }

    public static class TrackedModel {
        private final Event event;
        private final Bitmap face;
        private final boolean meetCriteria;

        public TrackedModel(Event event, Bitmap face, boolean meetCriteria) {
            this.event = event;
            this.face = face;
            this.meetCriteria = meetCriteria;
        }

        public Event getEvent() { return event; }
        public Bitmap getFace() { return face; }
        public boolean meetCriteria() { return meetCriteria; }
    }
}
