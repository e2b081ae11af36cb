/*
 * Drives the torch through TorchSwitch broadcasts the way another app would. The light-state
 * listener records every callback in order, so each assertion on the list also proves that a
 * broadcast was handled exactly once. The tests cover toggling, a level change on a lit torch,
 * force quit, and a morse signal that ends by itself.
 */
package com.prinolix.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.prinolix.flashlight.object.TorchControl;
import com.prinolix.flashlight.receiver.TorchSwitch;
import com.prinolix.flashlight.utils.Const;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Another app drives the torch through TorchSwitch's broadcasts. */
public class BroadcastApiTest extends AppTest {
    /**
     * One entry per listener call, in order. A broadcast delivered twice would show up as an extra
     * entry.
     */
    private final List<Boolean> states = new ArrayList<>();
    private TorchControl control;

    @Before
    public void listen() {
        control = MyApp.getInstance().getTorchControl();
        control.setOnLightStateChangeListener(states::add);
    }

    private void send(String action, String... extras) {
        Intent intent = new Intent(action);
        // Extras come as key and value pairs. An odd count would throw at extras[i + 1].
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        app.sendBroadcast(intent);
        // Delivers the broadcast on the main looper so the caller can assert right away.
        idle(0);
    }

    private void toggle(String onOff, String level) {
        send(TorchSwitch.TOGGLE_FLASHLIGHT, Const.KEY_TOGGLE_ONOFF, onOff, Const.KEY_STROBE_LEVEL, level);
    }

    @Test
    public void toggleSwitchesTheTorchAndEachBroadcastArrivesOnce() {
        toggle("true", "0");
        assertEquals("[true]", states.toString());
        // The camera is switched on an executor thread, so the mode is polled rather than
        // asserted.
        await(2000, () -> flashMode() == 1);

        // Upper case still counts as true, so this toggles the lit torch off.
        toggle("TRUE", "0");
        assertEquals("[true, false]", states.toString());
        assertEquals(0, flashMode());
    }

    @Test
    public void toggleNotTrueRestartsALitTorchAtTheNewLevelAndLeavesADarkOneDark() {
        // A value other than true with the torch dark changes nothing and fires no callback.
        toggle("false", "5");
        assertTrue(states.isEmpty());
        assertFalse(control.isLightOn());

        toggle("true", "0");
        await(2000, () -> flashMode() == 1);
        toggle("no", "5");
        assertTrue(control.isLightOn());
        // Level 5 strobes, so the mode passes through -1, dark with the camera held, and back to
        // 1.
        await(2000, () -> flashMode() == -1);
        await(2000, () -> flashMode() == 1);
    }

    @Test
    public void forceQuitTurnsItOff() {
        toggle("true", "3");
        await(2000, () -> flashMode() != 0);
        send(TorchSwitch.TORCH_FORCE_QUIT);
        assertFalse(control.isLightOn());
        assertEquals(0, flashMode());
    }

    @Test
    public void morseSignalFlashesTheCodeThenStops() {
        toggle("true", "0");
        send(TorchSwitch.TORCH_MORSE_SIGNAL, Const.KEY_MORSE_DATA, ".-", Const.KEY_ORIGIN_MORSE_DATA, "a");
        // After the toggle's true, the morse signal adds false and then true.
        assertEquals("[true, false, true]", states.toString());
        await(2000, () -> flashMode() == 1);
        // Once the code's flashes are done, the light turns off without any further broadcast.
        await(2000, () -> !control.isLightOn());
        assertEquals(0, flashMode());
    }
}
