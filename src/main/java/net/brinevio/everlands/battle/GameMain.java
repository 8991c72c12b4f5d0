/*
 * Boots the game and owns its global settings. onCreate sets the virtual resolution and shows a
 * loading screen, loadResources then loads fonts, sprites and game objects once and restores saved
 * state, and onLoaded shows the main menu. Music volume, sound volume and a bit set of flags live
 * in static fields shared by refreshMusic, hasFlag, setFlag and saveState. saveState writes them
 * to slot 1 of the save store together with the score table, and writes the profile to slot 3.
 * createObject maps the numeric type codes in loaded game data to concrete objects.
 */
package net.brinevio.everlands.battle;

import mojo.App;
import mojo.Font;
import mojo.GameObject;
import mojo.Group;
import mojo.Node;
import mojo.Platform;
import mojo.Pool;
import mojo.Sound;
import mojo.Sprite;
import mojo.SpriteNode;
import mojo.TextNode;

/**
 * Several steps below depend on earlier ones: updateResolution reads the display before any screen
 * exists, and GameUtil.pool is set before the loading screen is prepared.
 */
public final class GameMain extends App {

	/**
	 * Set in onCreate; other screens reach the app through it.
	 */
	public static GameMain instance;
	/**
	 * Created in loadResources and null until then, which is why saveState checks loaded first.
	 */
	private static SaveData saveStore;
	private static boolean loaded;
	/**
	 * Bit set read by hasFlag and changed by setFlag; it is -1 (all bits on) unless a save with a
	 * nonzero status supplies it.
	 */
	private static int flags;
	/**
	 * Cached copies of the platform volumes, refreshed by refreshMusic and loadResources;
	 * saveState writes these cached values, not the live platform ones.
	 */
	private static int musicVolume;
	private static int soundVolume;
	private Sound menuMusic;

	@Override
	public final void onCreate() {
		super.onCreate();
		instance = this;
		new UiTheme();
		updateResolution();
		new Matrix();
		new Matrix();
		new Matrix();
		GameUtil.pool = new Pool(16);
		LoadingScreen loading = new LoadingScreen();
		loading.prepare();
		showLoading(loading);
	}

	// Clamps the virtual height to 960..1024 and derives an even width from the display's aspect ratio.
	@Override
	public final void updateResolution() {
		int w = Platform.displayWidth();
		int h = Platform.displayHeight();
		int height = GameUtil.clamp(h, 960, 1024);
		// Example: a 1920x1080 display clamps the height to 1024, giving a width of 1024 * 1920 /
		// 1080 = 1820.
		int width = height * w / h;
		if (width < 0) {
			width = 0;
			height = h * 0 / w;
		}
		// Incrementing and then clearing bit 0 rounds an odd width up and leaves an even one
		// unchanged: 1821 becomes 1822, and 1820 stays 1820.
		width++;
		App.setVirtualSize(width & 0xfffffffe, height);
	}

	@Override
	public final void playClick() {
		GameUtil.playSound(0x99);
	}

	public final void showMenu() {
		// The music is loaded and set to loop only on the first call; later calls reuse it.
		if (menuMusic == null) {
			Sound music = Platform.loadSound(0, App.soundResource(0));
			music.setLooping(true);
			menuMusic = music;
		}
		refreshMusic();
	}

	/**
	 * The menu sound plays only while the music volume (channel 0) is above zero.
	 */
	public final void refreshMusic() {
		// Caching both volumes here keeps the values that saveState writes in step with the
		// options screen.
		musicVolume = Platform.getVolume(0);
		soundVolume = Platform.getVolume(1);
		if (menuMusic != null) {
			if (musicVolume > 0) {
				menuMusic.play();
			} else {
				menuMusic.stop();
			}
		}
	}

	@Override
	public final void onSuspend() {
		super.onSuspend();
		// State is written whenever the app is suspended, so settings survive being closed from
		// the background.
		saveState();
	}

	@Override
	public final boolean loadResources() {
		// Guards against running the load twice; it is set only after the fonts, sprites and
		// objects are in place.
		if (!loaded) {
			GameUtil.init();
			Font.load("fonts");
			Sprite.load("sprites");
			GameObject.load("game");
			UiTheme.initStyle();
			loaded = true;
			saveStore = new SaveData(0x400);
			ScoreTable.instance = (ScoreTable) GameObject.get(0x83);
			ResourceBank.instance = (ResourceBank) GameObject.get(0x23);
			Phase.STANDARD = (Phase) GameObject.get(0x70);
			ScoreTable.instance.loadSprites();
			new ProfileManager("everlands");
			// The profile comes from slot 3, separately from the settings in slot 1.
			ProfileManager.instance.load(saveStore.fetch(3));
			// Defaults apply when slot 1 is empty or its read fails part way.
			flags = -1;
			musicVolume = 100;
			soundVolume = 100;
			DataStream data = saveStore.fetch(1);
			if (data != null) {
				try {
					// Status 0 data holds no volumes or flags, so only the score table is
					// restored.
					if (saveStore.status == 0) {
						flags = -1;
						ScoreTable.instance.restore(saveStore.status, data);
					} else {
						// Read order matches the write order in saveState: music, sound, flags,
						// then the score table.
						musicVolume = data.readInt();
						soundVolume = data.readInt();
						Platform.setVolume(0, musicVolume);
						Platform.setVolume(1, soundVolume);
						flags = data.readInt();
						if (saveStore.status <= 2) {
							// For status 1 or 2, bit 2 is inverted. For example, flags 0b110
							// become 0b100.
							flags ^= 2;
						}
						ScoreTable.instance.restore(saveStore.status, data);
					}
				} catch (Exception ex) {
					// Any failure while reading discards score progress, but keeps whatever
					// volumes and flags were already read.
					ScoreTable.instance.resetProgress();
				}
			}
		}
		return true;
	}

	@Override
	public final void onLoaded() {
		showScreen(new MainMenu());
	}

	@Override
	public final GameObject createObject(int code) {
		GameObject screen;
		// Codes not listed here throw, so game data may only use these type codes.
		switch (code) {
		case 3:
			screen = new Node();
			break;
		case 4:
			screen = new Group();
			break;
		case 5:
			screen = new TextNode();
			break;
		case 6:
			screen = new SpriteNode();
			break;
		case 7:
			screen = new IntroScreen();
			break;
		case 9:
			screen = new GameScreen();
			break;
		case 10:
			screen = new HelpScreen();
			break;
		case 11:
			screen = new CreditsScreen();
			break;
		case 12:
			screen = new ScoreScreen();
			break;
		case 17:
			screen = new LevelSequence();
			break;
		case 18:
			screen = new ResourceBank();
			break;
		case 19:
			screen = new ScoreTable();
			break;
		case 20:
			screen = new LevelData();
			break;
		case 21:
			screen = new MenuScreen();
			break;
		case 22:
			screen = new UnitInfo();
			break;
		case 23:
			screen = new Phase();
			break;
		case 24:
			screen = new Layer();
			break;
		case 25:
			screen = new IndicatorActor();
			break;
		case 26:
			screen = new TimerScreen();
			break;
		case 28:
			screen = new SpriteAnimation();
			break;
		case 30:
			screen = new OverlaySprite();
			break;
		case 31:
			screen = new EffectActor();
			break;
		case 32:
			screen = new ExitScreen();
			break;
		default:
			throw new IllegalArgumentException("unknown type " + code);
		}
		return screen;
	}

	@Override
	public final boolean hasFlag(int flag) {
		return (flags & flag) != 0;
	}

	@Override
	public final void setFlag(int flag, boolean on) {
		// Sets or clears only the given bits. For example, flags 0b101 with setFlag(2, true)
		// become 0b111, and setFlag(1, false) then gives 0b110.
		flags = (on ? flag : 0) | (flags & ~flag);
	}

	@Override
	public final void onEvent(int type, Object msg, Object param) {
	}

	static void saveState() {
		if (loaded) {
			// Slot 1 must be stored before prepareWrite is called again for the profile written to
			// slot 3.
			DataStream data = saveStore.prepareWrite();
			data.writeInt(musicVolume);
			data.writeInt(soundVolume);
			data.writeInt(flags);
			ScoreTable.instance.save(data);
			saveStore.store(1);
			data = saveStore.prepareWrite();
			ProfileManager.instance.save(data);
			saveStore.store(3);
		}
	}
}
