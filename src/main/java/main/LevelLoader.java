/*
 * Builds a level inside a Camera from a binary map resource and a tileset image. loadLevel opens
 * both, and readLevel reads the header, cuts the tileset into tiles and reads each layer in turn.
 * Tile layers become TiledSprites, and object layers are handed to readEntities, which creates
 * boxes, triggers, labels, characters, NPCs, traps and item drops from typed records. Loading
 * progress is raised to 32, then 33, then by one per object up to 70. Read errors are swallowed,
 * so the camera may be left partly filled and the returned character may be null.
 */
package main;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

import game.sprite.BoxSprite;
import game.sprite.LabelSprite;
import app.scene.ActorLayer;
import app.scene.Camera;
import app.scene.Marker;
import app.scene.Sprite;
import app.scene.TiledSprite;
import game.sprite2.Tile;
import data.GameDatabase;
import game.scene.GameScene;

public final class LevelLoader extends Marker {

    /**
     * Returns the character picked by readLevel, or null when the image cannot be created or
     * reading fails early.
     */
    public static GameActor loadLevel(Camera camera, String mapDataPath, String tilesetPath) {
        GameActor characterToReturn = null;
        InputStream resourceStream = "".getClass().getResourceAsStream(mapDataPath);
        DataInputStream mapDataStream = new DataInputStream(resourceStream);
        try {
            Image tilesetImage = Image.createImage(tilesetPath);
            GameScene.refreshData().setProgress((byte) 32);
            characterToReturn = readLevel(camera, mapDataStream, tilesetImage);
            // The stream is closed only on the success path. Any exception jumps past the close
            // and is swallowed.
            mapDataStream.close();
        } catch (Exception e) {
        }
        return characterToReturn;
    }

    private static GameActor readLevel(Camera camera, DataInputStream mapDataStream, Image tilesetImage) {
        GameActor characterToReturn = null;
        try {
            GameScene.refreshData().setDamagePercent(mapDataStream.readByte()); // leading byte: the level's damage %

            // With no image supplied, the image bytes follow in the stream as an int length and
            // then the raw data.
            if (tilesetImage == null) {
                byte[] imageData = new byte[mapDataStream.readInt()];
                mapDataStream.read(imageData);
                tilesetImage = Image.createImage(imageData, 0, imageData.length);
            }

            // Tiles are cut row by row from the image. For example, a 128 px wide image with 16x16
            // tiles gives 8 tiles per row, so tile 10 sits at (32, 16).
            Tile[] tileset = new Tile[mapDataStream.readShort()];
            short tileWidth = mapDataStream.readShort();
            short tileHeight = mapDataStream.readShort();
            
            int tilesPerRow = tilesetImage.getWidth() / tileWidth;
            for (int i = 0; i < tileset.length; i++) {
                tileset[i] = new Tile();
                tileset[i].setImage(tilesetImage);
                tileset[i].setBounds((i % tilesPerRow) * tileWidth, (i / tilesPerRow) * tileHeight, tileWidth, tileHeight);
            }
            
            GameScene.refreshData().setProgress((byte) 33);
            // The grid size counts cells, not pixels. It only takes effect at the end, where it is
            // multiplied by the cell size to set the world size.
            int levelGridWidth = mapDataStream.readInt();
            int levelGridHeight = mapDataStream.readInt();
            int cellWidth = mapDataStream.readInt();
            int cellHeight = mapDataStream.readInt();

            byte spriteLayerCount = mapDataStream.readByte();
            Sprite[] spriteLayers = new Sprite[spriteLayerCount];

            // Each layer begins with a char tag. 'T' and 'O' are the only tags handled; any other
            // tag leaves that slot null and reads nothing more for it.
            for (int i = 0; i < spriteLayerCount; i++) {
                char layerType = mapDataStream.readChar();
                if (layerType == 'T') { // tile layer
                    spriteLayers[i] = new TiledSprite((byte) 0);
                    TiledSprite tiledSprite = (TiledSprite) spriteLayers[i];
                    try {
                        tiledSprite.setScale(mapDataStream.readByte(), mapDataStream.readByte(), mapDataStream.readByte(), mapDataStream.readByte());
                        int mapWidth = mapDataStream.readInt();
                        int mapHeight = mapDataStream.readInt();
                        int offsetX = mapDataStream.readInt();
                        int offsetY = mapDataStream.readInt();
                        // Rows are indexed by y, so the map is laid out as [height][width].
                        short[][] layerMap = new short[mapHeight][mapWidth];

                        for (int y = 0; y < mapHeight; y++) {
                            for (int x = 0; x < mapWidth; x++) {
                                // stored as unsigned byte plus one; 0 means empty (-1)
                                short tileIndex = (byte) (mapDataStream.readByte() - 1);
                                // Worked values: a stored 0 gives -1 (empty), 5 gives 4, and 200
                                // is read as -56, becomes -57, and is wrapped back to 199.
                                if (tileIndex < -1) {
                                    tileIndex += 256;
                                }
                                layerMap[y][x] = tileIndex;
                            }
                        }
                        // Tiles are placed using the grid's cell size, not the tile size read
                        // above.
                        tiledSprite.setTiles(tileset, layerMap, (short) cellWidth, (short) cellHeight);
                        tiledSprite.setOffset(offsetX, offsetY);
                    } catch (Exception e) {
                    }
                } else if (layerType == 'O') { // object layer
                    spriteLayers[i] = new ActorLayer((byte) 1);
                    // Keeps the first non-null character found across the object layers. Later
                    // layers are still read, but their result is dropped.
                    if (characterToReturn == null) {
                        characterToReturn = readEntities(camera, (ActorLayer) spriteLayers[i], mapDataStream);
                    } else {
                        readEntities(camera, (ActorLayer) spriteLayers[i], mapDataStream);
                    }
                    // Set for each object layer in turn, so the camera ends up with the last
                    // object layer read.
                    camera.setActorLayer((ActorLayer) spriteLayers[i]);
                }
            }
            
            // For example, a 50x20 grid of 16x16 cells gives an 800x320 world.
            camera.setWorldSize(levelGridWidth * cellWidth, levelGridHeight * cellHeight);
            camera.setSprites(spriteLayers);
        } catch (Exception e) {
        }
        return characterToReturn;
    }

    /**
     * Each record holds six shorts (position and size), a mode byte, one skipped byte and a type
     * short, followed by extra fields for some types. The method returns the last character
     * created in this layer, or null if there was none.
     */
    private static GameActor readEntities(Camera camera, ActorLayer layer, DataInputStream mapDataStream) {
        GameActor characterToReturn = null;
        try {
            layer.setScale(mapDataStream.readByte(), mapDataStream.readByte(), mapDataStream.readByte(), mapDataStream.readByte());
            short objectCount = mapDataStream.readShort();

            for (int i = 0; i < objectCount; i++) {
                short x = mapDataStream.readShort();
                short y = mapDataStream.readShort();
                short z = mapDataStream.readShort();
                short width = mapDataStream.readShort();
                short height = mapDataStream.readShort();
                short depth = mapDataStream.readShort();
                byte mode = mapDataStream.readByte();
                mapDataStream.readByte();
                short objectType = mapDataStream.readShort();

                // Negative types: -1 is a disabled box, -10 is the same but marked dirty, and -2
                // is an event trigger. Other negative values read nothing more.
                if (objectType < 0) {
                    if (objectType == -1) {
                        game.sprite.Sprite boxSprite = new BoxSprite((byte) 0, false, x, y, z, width, height, depth);
                        boxSprite.setDrawMode(objectType);
                        boxSprite.setEnabled(false);
                        layer.addActor(boxSprite);
                    } else if (objectType == -10) {
                        BoxSprite boxSprite = new BoxSprite((byte) 0, false, x, y, z, width, height, depth);
                        boxSprite.setDrawMode(objectType);
                        boxSprite.setEnabled(false);
                        boxSprite.markDirty(true);
                        layer.addActor(boxSprite);
                    } else if (objectType == -2) {
                        // The trigger payload is an id, an action byte, a flag byte (1 means
                        // true), a UTF message and an attribute count. Each attribute supplies a
                        // name and a short, and readAttribute is passed the stream so it can read
                        // further data.
                        short triggerId = mapDataStream.readShort();
                        byte actionType = mapDataStream.readByte();
                        boolean eventFlag = mapDataStream.readByte() == 1;
                        String message = mapDataStream.readUTF();
                        short attributeCount = mapDataStream.readShort();
                        EventTrigger triggerSprite = new EventTrigger(mode, true, x, y, z, width, height, depth);
                        triggerSprite.configure(triggerId, actionType, eventFlag, message);
                        for (int j = 0; j < attributeCount; j++) {
                            triggerSprite.readAttribute(mapDataStream.readUTF(), mapDataStream.readShort(), mapDataStream);
                        }
                        layer.addActor(triggerSprite);

                        LabelSprite labelSprite;
                        // The trigger id picks a marker: ids below sceneStartId get a map-name
                        // label, [sceneStartId, sceneEndId) and [sceneEndId, sceneLastId) get
                        // fixed labels, and higher ids get no marker. Each marker is 32x64 and
                        // placed in group 1.
                        if (triggerId >= 0 && triggerId < EventTrigger.sceneStartId) {
                            labelSprite = new LabelSprite(mode, true, x, y, z, (short) 32, (short) 64, depth);
                            // The label is the map name at j + 1 for the matching ignoredIds entry
                            // j. If no entry matches, no label is set.
                            for (int j = 0; j < EventTrigger.ignoredIds.length; j++) {
                                if (triggerId == EventTrigger.ignoredIds[j]) {
                                    labelSprite.setLabel(GameScene.mapNames[j + 1]);
                                }
                            }
                            labelSprite.setSequence(SpriteBank.getSpriteObj((byte) 9, (byte) 0));
                            labelSprite.setDrawMode((short) -127);
                            labelSprite.setLayer(layer);
                            labelSprite.play(0, true);
                            layer.addActor(labelSprite);
                            labelSprite.setGroup((byte) 1);
                        } else if (triggerId >= EventTrigger.sceneStartId && triggerId < EventTrigger.sceneEndId) {
                            labelSprite = new LabelSprite(mode, true, x, y, z, (short) 32, (short) 64, depth);
                            labelSprite.setLabel("Cửa Dịch Chuyển");
                            labelSprite.setSequence(SpriteBank.getSpriteObj((byte) 12, (byte) 0));
                            labelSprite.setDrawMode((short) -124);
                            labelSprite.setLayer(layer);
                            labelSprite.play(0, true);
                            layer.addActor(labelSprite);
                            labelSprite.setGroup((byte) 1);
                        } else if (triggerId >= EventTrigger.sceneEndId && triggerId < EventTrigger.sceneLastId) {
                            labelSprite = new LabelSprite(mode, true, x, y, z, (short) 32, (short) 64, depth);
                            labelSprite.setLabel("Đá Lưu Trữ");
                            labelSprite.setSequence(SpriteBank.getSpriteObj((byte) 13, (byte) 0));
                            labelSprite.setDrawMode((short) -123);
                            labelSprite.setLayer(layer);
                            labelSprite.play(0, true);
                            layer.addActor(labelSprite);
                            labelSprite.setGroup((byte) 1);
                        }
                    }
                } else if (objectType != 0) {
                    if (objectType < 40) {
                        // Types 1 to 39 create a character and cast it to Monster2. It becomes the
                        // return value, so the last one in the layer wins.
                        characterToReturn = (Monster2) GameDatabase.getInstance().createCharacter(objectType);
                        characterToReturn.setContainer(layer);
                        layer.addActor(characterToReturn);
                        characterToReturn.spawn(mode, x, y, width, height);
                        // Records for types below 32 carry five more bytes (three bytes and a
                        // short), which are read and discarded.
                        if (objectType < 32) {
                            mapDataStream.readByte();
                            mapDataStream.readByte();
                            mapDataStream.readByte();
                            mapDataStream.readShort();
                        }
                    } else if (objectType >= 40 && objectType < 80) {
                        // The NPC index is the type minus 40, so type 45 creates NPC 5.
                        Actor npcSprite = GameDatabase.getInstance().createNpc((short) (objectType - 40));
                        npcSprite.setDrawMode(objectType);
                        npcSprite.setContainer(layer);
                        layer.addActor(npcSprite);
                        npcSprite.spawn(mode, x, y, width, height);
                    } else if (objectType >= 80 && objectType < 120) {
                        // The trap index is the type minus 80.
                        Trap trap = GameDatabase.getInstance().createHobj((short) (objectType - 80));
                        trap.setDrawMode(objectType);
                        trap.setContainer(layer);
                        layer.addActor(trap);
                        trap.init(mode, x, y, width, height);
                    } else if (objectType >= 120 && objectType < 160) {
                        // The sprite bank index is the type minus 120. Type 130 goes to group -1,
                        // and every other type in this band goes to group 1.
                        LabelSprite pathIndicator = new LabelSprite(mode, true, x, y, z, width, height, depth);
                        pathIndicator.setSequence(SpriteBank.getSpriteObj((byte) (objectType - 120), (byte) 0));
                        pathIndicator.setDrawMode(objectType);
                        pathIndicator.setLayer(layer);
                        pathIndicator.play(0, true);
                        layer.addActor(pathIndicator);
                        if (objectType == 130) {
                            pathIndicator.setGroup((byte) -1);
                        } else {
                            pathIndicator.setGroup((byte) 1);
                        }
                    } else if (objectType >= 160 && objectType < 200) {
                        BoxSprite boxSprite = new BoxSprite(mode, true, x, y, z, width, height, depth);
                        // The skin depends on both the type minus 160 and the camera's map index.
                        boxSprite.setSkin(SpriteBank.getStaticObjSkin((byte) (objectType - 160), camera.getMapIndex()));
                        boxSprite.setDrawMode(objectType);
                        boxSprite.setGroup((byte) 0);
                        layer.addActor(boxSprite);
                    } else if (objectType >= 200 && objectType < 300) {
                        // The item id is the type minus 200, and it is dropped at (x, y) in this
                        // layer.
                        GameScene.refreshData().dropItem((short) (objectType - 200), x, y, layer, false);
                    }
                }
                GameScene scene = GameScene.refreshData();
                // Progress rises by one per record but stops at 70.
                if (scene.game.getProgress() < 70) {
                    scene.setProgress((byte) (scene.game.getProgress() + 1));
                }
            }
        } catch (Exception e) {
            // On failure the trace is printed, and the character found so far, if any, is
            // returned.
            e.printStackTrace();
        }
        return characterToReturn;
    }
}
