// Stand-in for AdBrix Remastered game events (com.igaworks.v2.abxExtensionApi.AbxGame): logs what it
// is given into AdBrixRm.calls.
package com.igaworks.v2.abxExtensionApi;

import com.igaworks.v2.core.AdBrixRm;

public class AbxGame {

    public static void tutorialComplete(AdBrixRm.GameProperties.TutorialComplete props) {
        AdBrixRm.log("tutorialComplete " + props);
    }

    public static void characterCreated(AdBrixRm.GameProperties.CharacterCreated props) {
        AdBrixRm.log("characterCreated " + props);
    }

    public static void stageCleared(AdBrixRm.GameProperties.StageCleared props) {
        AdBrixRm.log("stageCleared " + props);
    }

    public static void levelAchieved(AdBrixRm.GameProperties.LevelAchieved props) {
        AdBrixRm.log("levelAchieved " + props);
    }
}
