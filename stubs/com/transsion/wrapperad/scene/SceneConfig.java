// Stand-in for the Transsion ad-wrapper module (not in the tree, not served): ad scene settings. The scene config comes from the ad server, which is not
// rebuilt: load() finds no scenes, and a scene with no config has no banner ad position (-1).
package com.transsion.wrapperad.scene;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SceneConfig {
    private static final Map<String, Scene> SCENES = new ConcurrentHashMap<>();

    public static final class Scene {
        private final String sceneId;
        private final int bannerAdPosition;

        public Scene(String sceneId, int bannerAdPosition) {
            this.sceneId = sceneId;
            this.bannerAdPosition = bannerAdPosition;
        }

        public String getSceneId() {
            return sceneId;
        }
    }

    private SceneConfig() {
    }

    public static void load() {
    }

    public static Scene getSceneConfig(String sceneId) {
        return sceneId == null ? null : SCENES.get(sceneId);
    }

    public static int getBannerAdPosition(Scene scene) {
        return scene == null ? -1 : scene.bannerAdPosition;
    }
}
