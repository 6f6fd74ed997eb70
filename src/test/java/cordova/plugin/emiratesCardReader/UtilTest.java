/*
 * Checks how Util turns the static EmiratesCardReader.animation into a liveness check process and
 * how it looks checks up by code. It also checks how DataRepository marks configurations as
 * selected by comparing check codes.
 */
package cordova.plugin.emiratesCardReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenvabex.mfl.face.liveness.LivenessCheck;
import com.fenvabex.mfl.face.liveness.LivenessCheckDescriptor;
import com.fenvabex.mfl.face.liveness.LivenessCheckProcess;

import cordova.plugin.emiratesCardReader.model.LivenessCheckConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The liveness check the scan runs (Util) and the selection DataRepository keeps. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void animationChoosesTheCheckAndAnythingElseIsSmile() {
        // animation is a static field, so its value stays set for any later code in the same JVM.
        EmiratesCardReader.animation = "TURN_HEAD_TO_LEFT";
        LivenessCheckProcess process = Util.INSTANCE.generateLivenessCheckProcessFromDescriptor();
        assertEquals(LivenessCheck.TURN_HEAD_TO_LEFT, process.getCode());
        // The chosen check comes with a timeout of 10 and one cycle.
        assertEquals(10, process.getTimeout());
        assertEquals(1, process.getCycle());
        // The name match is case-sensitive: the lowercase name is not recognized and falls back to
        // SMILE.
        EmiratesCardReader.animation = "turn_head_to_left";
        assertEquals(LivenessCheck.SMILE, Util.INSTANCE.generateLivenessCheckProcessFromDescriptor().getCode());

        // Code 9002 finds ZOOM_OUT, while 9003 matches no check and gives null.
        assertEquals(LivenessCheck.ZOOM_OUT, Util.INSTANCE.getLivenessCheckByCode(9002).getCode());
        assertNull(Util.INSTANCE.getLivenessCheckByCode(9003));
    }

    @Test
    public void selectionMatchesChecksByCode() {
        // another descriptor object with the same code counts as selected
        DataRepository.INSTANCE.getSelectedLivenessChecks().add(new LivenessCheckConfig(
                new LivenessCheckDescriptor(LivenessCheck.SMILE, "", ""), true, (byte) 1, (byte) 10));
        LivenessCheckConfig[] all = DataRepository.INSTANCE.getAllLivenessCheckConfigs();
        // Eight configurations exist, and only SMILE is marked selected, because its code matches
        // the entry added above. The check's name is the assertion message, so a failure names the
        // wrong entry.
        assertEquals(8, all.length);
        for (LivenessCheckConfig config : all) {
            assertEquals(config.getLivenessCheckDescriptor().getCode().name(),
                    config.getLivenessCheckDescriptor().getCode() == LivenessCheck.SMILE, config.isSelected());
        }
        // SMILE sits at index 1, so the entry at index 0 must be unselected.
        assertTrue(all[1].isSelected());
        assertFalse(all[0].isSelected());
    }
}
