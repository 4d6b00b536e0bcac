package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import harness.Game;

public class StartTest {
    @Test
    public void newGameReachesTheWorld() throws Exception {
        Game.freshGame();
        assertTrue(Game.inWorld());
    }

    @Test
    public void aSecondNewGameStartsAfresh() throws Exception {
        Game.freshGame();
        assertTrue(Game.inWorld());
        assertEquals(0, Game.intProbe("mapId"));
    }
}
