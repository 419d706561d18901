/*
 * Root container for the game screen, owning a top button panel and a bottom status panel that are
 * held in static fields. initialize must run before update, draw or drawForeground: it builds the
 * instance, records a baseline orientation flag, registers itself with the Screen, loads both
 * panels' saved state and adds the panels as children. update recomputes the panels' scale, show
 * mode, size and position from the current display each frame, and drops a panel's particles when
 * its size changed. draw paints black, then the children, then each particle by type, and finally
 * ages the particles and removes the finished ones.
 */
package app.overlay;

import app.data.GameState;
import ralrarex.android.device.DeviceInfo;
import ralrarex.android.scene.Scene;
import ralrarex.android.storage.Storage;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.IApplication;
import ralrarex.android.ui.Screen;
import ralrarex.android.ui.Sprite;
import ralrarex.android.util.DataReader;
import ralrarex.android.view.Container;
import app.shop.GameLoop;

/**
 * ゲーム画面のシングルトン・クラス.
 */
public final class GameScene extends Container {
  // ----------------------------------------------------------------------------------------------
  // -- 静的変数
  // ----------------------------------------------------------------------------------------------

  /** このクラスのｼﾝｸﾞﾙﾄﾝ・ｲﾝｽﾀﾝｽ */
  protected static GameScene instance;
  /** 上ｽｸﾘｰﾝの下ﾊﾟﾈﾙｰ */
  public static ButtonRenderer topPanel;
  /** 下ﾊﾟﾈﾙｰ */
  public static StatusBarRenderer bottomPanel;

  // ----------------------------------------------------------------------------------------------
  // -- 制御変数
  // ----------------------------------------------------------------------------------------------

  /** 逆向き画面 */
  protected boolean reversed;

  // ----------------------------------------------------------------------------------------------
  // -- PUBLIC METHODS
  /**
   * クラス作成をする。
   */
  private GameScene() {
    super();
  }

  /**
   * インスタンス作成をする。
   * GameSceneは基本的には常に存在するクラス。インスタンスが作成されていなければ作成される
   */
  public static void initialize() {
    if(instance == null) {
      // This block runs only while no instance exists, so later calls leave the panels and the
      // reversed flag untouched.
      instance = new GameScene();
      // 逆向き計算
      IApplication app = IApplication.getInstance();
      // reversed is true when the app is not rotated and the display is wider than tall, or when
      // it is rotated and taller than wide. update measures the current dimensions against this
      // baseline.
      if(! app.isRotated()) {
        // 通常画面
        instance.reversed = app.getDisplayWidth() > app.getDisplayHeight();
      }
      else {
        // 逆さ画面
        instance.reversed = app.getDisplayWidth() < app.getDisplayHeight();
      }
      // インスタンスを画面に登録
      Screen.getInstance().setScene(instance);

      // 記録保存ファイルから読み込み
      DataReader input = null;
      try {
        // Both panels read from one stream, the button panel first. Any exception skips the
        // remaining loads silently, and the finally block closes the reader only if it was opened.
        input = new DataReader(Storage.openInput("system.dat"));
        ButtonRenderer.load(input);
        StatusBarRenderer.load(input);
      }
      catch(Exception ex) {
        // 読み込み失敗の場合、無視
      }
      finally {
        if(input != null) input.close();
      }

      // 要素追加
      instance.children.add((GameScene.topPanel = ButtonRenderer.getInstance()));
      instance.children.add((GameScene.bottomPanel = StatusBarRenderer.getInstance()));
    }
  }

  /**
   * 画面更新前操作。
   */
  @Override
  public final void update() {
    GameState gs = GameState.getInstance();
    Screen screen = Screen.getInstance();
    EffectManager efxMgr = EffectManager.getInstance();
    // Only the id of the scene at index 0 is used, to decide below whether the top panel's height
    // is capped.
    Scene state = GameLoop.getInstance().getState(0);
    IApplication app = IApplication.getInstance();
    int curWidth = app.getDisplayWidth();
    int curHeight = app.getDisplayHeight();
    int scWidth = Screen.getScreenWidth();
    int scHeight = screen.getScreenHeight();

    // lPort is the display dimension treated as the long axis and sPort is the other one. Example:
    // not reversed, not rotated, 1080x1920: the condition is false, so lPort = 1920 and sPort =
    // 1080.
    int lPort, sPort;

    // 画面の向きによる縦横の決定
    if(((! reversed && (! app.isRotated() ? curWidth > curHeight : curWidth < curHeight)) ||
         (reversed &&   (! app.isRotated() ? curWidth < curHeight : curWidth > curHeight)))) {
      // In this branch the screen width also replaces scHeight.
      scHeight = scWidth;
      lPort = curWidth;
      sPort = curHeight;
    }
    else {
      lPort = curHeight;
      sPort = curWidth;
    }
    // 縦長の場合、ステータスバー分を引く
    if(lPort > sPort) {
      // The status bar is subtracted only when lPort exceeds sPort. For example, lPort 1920 with a
      // 72-pixel bar becomes 1848.
      lPort -= DeviceInfo.getStatusBarHeight();
      scHeight -= DeviceInfo.getStatusBarHeight();
    }
    // 画面サイズによる倍率変更
    int fontScale = app.getScalePercent();
    // The bottom scale is derived in two integer steps. At scale 100: 100*240/100 = 240, then
    // 240*100/320 = 75.
    int bottomScale = fontScale * 240 / 100;
    topPanel.setScale(fontScale);
    bottomPanel.setScale(bottomScale * 100 / 320);
    // もとの大きさ
    int topWidth = topPanel.getWidth();
    int topHeight = topPanel.getHeight();
    int bottomWidth = bottomPanel.getWidth();
    int bottomHeight = bottomPanel.getHeight();

    // 適正サイズに更新
    int topIniWidth = topPanel.getScale();
    int bottomIniWidth = bottomPanel.getScale();
    // The top panel becomes square, scale*240/100 per side, for example 240x240 at scale 100.
    topPanel.setSize(topIniWidth * 240 / 100, topIniWidth * 240 / 100);
    // 処理中は下パネルの大きさは一度上パネルの幅/画面の高さになる
    bottomPanel.setSize(topPanel.getWidth(), scHeight);

    // 下ﾊﾟﾈﾙｰを移動可能範囲計算
    final int sSize = bottomIniWidth * 160 / 100;
    final int sShadow = bottomIniWidth * 65 / 100;
    final int sMenu = bottomIniWidth * 40 / 100;
    int slidable = lPort - topPanel.getHeight();
    // The mode is 2 below sMenu, 1 below sSize, and otherwise the saved values[18], or 0 with no
    // save data. Example at scale 75: slidable 100 is not below 30 but is below 120, so the mode
    // is 1.
    int _nShowMode = bottomPanel.getMode();
    // 分岐判定
    if(slidable < sMenu) {  // button / menu
      // メニュー表示
      _nShowMode = 2;
    }
    else if(slidable < sSize) { // zoom / small
      // 縮小表示
      _nShowMode = 1;
    }
    else { // 拡大表示
      if(gs.saveData != null && gs.saveData.values != null)
        _nShowMode = gs.saveData.values[18];
      else _nShowMode = 0;
    }
    // 変更あり
    if(_nShowMode != bottomPanel.getMode())
      bottomPanel.setMode(_nShowMode);

    // ステータス画面の下
    int bottomY = sSize;

    // bottomY becomes the bottom panel's height: sSize in mode 0, and 0 in mode 2 or any other
    // value the save data holds.
    if(_nShowMode != 0) {
      // 縮小表示
      if(_nShowMode == 1) {
        // In mode 1 the height is the room minus the screen bar, capped at sShadow. For example,
        // 100 - 20 = 80 is capped to 48 at scale 75.
        bottomY = slidable - screen.getBarHeight();
        if(bottomY >= sShadow) bottomY = sShadow;
      }
      else {
        bottomY = 0;
      }
    }

    // ステータス画面を移動
    bottomPanel.setHeight(bottomY);
    // スクロールなし条件判定
    boolean noscroll = false;
    // メニュー表示
    if(_nShowMode == 2) {
      // スクロールなし
      noscroll = true;
    }
    else if(topPanel.getHeight() + bottomY + screen.getBarHeight() > lPort) {
      // スクロールなし
      noscroll = true;
    }
    // Compact mode is on in menu mode, or when the top panel, bottomY and the bar together exceed
    // lPort. setCompact is called only when the value changes.
    if(noscroll != screen.isCompact())
      screen.setCompact(noscroll);
    // 画面サイズ再取得
    scWidth = Screen.getScreenWidth();
    // The screen sizes are re-read after setCompact, and the status bar is subtracted again under
    // the same lPort > sPort rule. The earlier width-for-height swap is not repeated here.
    scHeight = screen.getScreenHeight();
    if(lPort > sPort) {
      scHeight -= DeviceInfo.getStatusBarHeight();
    }
    // メニュー画面
    if(_nShowMode == 2) {
      // ボタンサイズは画面のサイズと同じ
      topPanel.setSize(scWidth, scHeight);
      // In menu mode the top panel fills the whole screen from the origin.
      topPanel.setPosition(0, 0);
    }
    else {
      // 基準サイズ
      int topIniHeight = topIniWidth * 310 / 100;
      // ボタンは画面端まで表示
      topPanel.setHeight(scHeight - bottomY);
      // Outside scene id 2, the top panel's height is capped at scale*310/100, for example 310 at
      // scale 100. The panel is then centred horizontally with its bottom edge bottomY above the
      // screen bottom.
      if(state.getId() != 2) {
        if(topPanel.getHeight() > topIniHeight) {
          topPanel.setHeight(topIniHeight);
        }
      }
      // 位置変更
      topPanel.setPosition(
        (scWidth - topPanel.getWidth()) / 2,
        scHeight - (bottomY + topPanel.getHeight()));
    }
    // 下ﾊﾟﾈﾙｰを画面正中間
    bottomPanel.setSize(scWidth, scHeight);
    // The bottom panel ends up covering the full screen at x 0. Afterwards the top panel's y is
    // clamped so it never goes above 0.
    bottomPanel.setPosition((scWidth - bottomPanel.getWidth()) / 2, 0);
    // 画面上端からはみ出さないようにする
    if(topPanel.getY() < 0)
      topPanel.setPosition(topPanel.getX(), 0);

    // サイズ変更の場合
    if(topWidth != topPanel.getWidth() ||
        topHeight != topPanel.getHeight()) {
      // ﾊﾟﾈﾙｰの残像を削除する
      efxMgr.removeBySprite(topPanel);
    }
    // Each panel is checked on its own, so only the resized panel loses its particles. A change of
    // position alone removes nothing.
    if(bottomWidth != bottomPanel.getWidth() ||
        bottomHeight != bottomPanel.getHeight()) {
      // ﾊﾟﾈﾙｰの残像を削除する
      efxMgr.removeBySprite(bottomPanel);
    }
  }

  /**
   * 画面描写するとき。
   */
  @Override
  public final void draw(Graphics g) {
    Screen screen = Screen.getInstance();
    EffectManager efxMgr = EffectManager.getInstance();

    // 画面クリア
    g.setColor(0, 0, 0);
    // The black fill and the children are drawn first, so the particles drawn afterwards sit on
    // top of the panels.
    g.fillRect(0.0f, 0.0f, screen.getWidth(), screen.getHeight());
    super.draw(g);
    // 残像画像描写
    for(int i = 0; i < efxMgr.effects.size(); i++) {
      // Each particle is drawn inside its own try block. An exception, such as a cast failing on
      // an unexpected payload, skips only that particle.
      try {
        final Particle effect = (Particle) efxMgr.effects.elementAt(i);
        // scale turns the owner's percent scale into a factor. current counts whole 50 ms steps
        // since creation, so 230 ms gives 4.
        final float scale = effect.sprite.getScale() / 100.0f;
        // 時間ベースライン
        final int timebase = 50;
        // 経過時間
        int current = (int) (System.currentTimeMillis() - effect.startTime) / timebase;
        // 建物建設
        if(effect.type == Particle.BLDG_BUILD) {
          // データ取得
          Object[] data = (Object[]) effect.payload;
          // 画像データ取得
          final Sprite spr = (Sprite)data[0];
          // The payload must be an Object[] holding a Sprite at index 0 and a float[] at index 1.
          // Its values 0 and 1 give the drawn size, and values 2 to 5 are rounded half up and
          // passed last to drawImage.
          final float[] spec = (float[])data[1];
          // アルファ値
          int alpha = 160 - (current * 18);
          // アルファ値あり
          if(alpha > 0) {
            // ここでは拡大値も指定する
            final float zoom = 2.5f * current * scale;
            // Alpha falls by 18 per step from 160. zoom grows the image and half of it shifts the
            // origin, keeping the image centred: at step 4 with factor 1, zoom is 10 and the shift
            // is -5.
            final float x = (effect.sprite.getX() + (effect.posX * scale)) - zoom / 2;
            final float y = (effect.sprite.getY() + (effect.posY * scale)) - zoom / 2;
            final float w = (spec[0] * scale);
            final float h = (spec[1] * scale);
            // 画像合成設定
            g.setBlend(1, alpha, 255 - alpha);
            // 画像を描写
            g.drawImage(spr, x, y, w + zoom, h + zoom, (int) (spec[2] + 0.5f), (int) (spec[3] + 0.5f), (int) (spec[4] + 0.5f), (int) (spec[5] + 0.5f));
            // 画像合成設定を元に戻す
            g.setBlend(0, 255, 0);
          }
        }
        // ボタンクリック
        else if(effect.type == Particle.BTN_CLICK) {
          // ボタン画像
          final GameState gs = GameState.getInstance();
          // A frame of animation 75 is used. spec[1] picks the image, spec[2] to spec[5] are
          // passed to drawImage with spec[4] and spec[5] also giving the size, and spec[6] and
          // spec[7] are added to the offset before scaling.
          final int[] spec = gs.imageSetMain.animations[75].getFrame(1, 0);
          // アルファ値
          int alpha = 180 - (current * (160 / 8));
          // アルファ値あり
          if(alpha > 0) {
            // Alpha is 180 - 20 per step (160/8 in integer math), so it reaches 20 at step 8 and
            // stays above zero while the particle lives.
            final int zoom = 3 * current;
            final float x = (effect.sprite.getX() + ((effect.posX + spec[6]) * scale)) - ((zoom * scale) / 2);
            final float y = (effect.sprite.getY() + ((effect.posY + spec[7]) * scale)) - ((zoom * scale) / 2);
            final float w = (spec[4] * scale);
            final float h = (spec[5] * scale);
            // 画像合成設定
            g.setBlend(1, alpha, 255 - alpha);
            // 画像を描写、ボタンの画像
            g.drawImage(gs.imageSetMain.images[spec[1]], x, y, w + (zoom * scale), h + (zoom * scale), spec[2], spec[3], spec[4], spec[5]);
            // 画像合成設定を元に戻す
            g.setBlend(0, 255, 0);
          }
        }
        // カーソルに表示した時の用意
        else if(effect.type == Particle.CURSOR_HELP) {
        }
        // カーソルに隠れたボタン
        else if(effect.type == Particle.CURSOR_MASK) {
        }
        // 敵襲来ボタン
        else if(effect.type == Particle.ENEMY_INCOME) {
          // ボタン画像
          final GameState gs = GameState.getInstance();
          // 種類を指定
          final int pt = (Integer) ((Object[]) effect.payload)[0];
          // payload[0] must be an Integer that selects the frame of animation 132.
          final int[] spec = gs.imageSetMain.animations[132].getFrame(pt, 0);
          // アルファ値
          int alpha = 180 - (current * (160 / 8));
          // アルファ値あり
          if(alpha > 0) {
            final int zoom = 3 * current;
            // Unlike the button case, spec[6] and spec[7] are added after scaling. Frames 1 and 3
            // are lifted 12 pixels, and all coordinates are truncated to int for drawAnimation.
            float x = (effect.sprite.getX() + ((effect.posX * scale) + spec[6])) - ((zoom * scale) / 2);
            float y = (effect.sprite.getY() + ((effect.posY * scale) + spec[7])) - ((zoom * scale) / 2);
            final float w = spec[4] * scale;
            final float h = spec[5] * scale;
            // Y位置が高すぎる
            if(pt == 1 || pt == 3)
              y -= 12;
            // 画像合成設定
            g.setBlend(1, alpha, 255 - alpha);
            // 画像を描写、ボタンの画像
            GameState.drawAnimation(g, (int) x, (int) y, (int) (w + (zoom * scale)), (int) (h + (zoom * scale)), gs.imageSetMain.animations[132], pt, spec[2], spec[3], spec[4], spec[5]);
            // 画像合成設定を元に戻す
            g.setBlend(0, 255, 0);
          }
        }
      }
      catch(Exception ignored) {}
    }

    // 残像画像更新
    for(int i = efxMgr.effects.size() - 1; i >= 0; i--) {
      // The aging pass runs backwards so removals do not skip entries. A particle leaves once
      // update reports that eight steps have passed; CURSOR_HELP and CURSOR_MASK draw nothing but
      // still age this way.
      Particle effect = (Particle) efxMgr.effects.elementAt(i);
      // 移動、終了した場合は削除
      boolean b = effect.update();
      if(b) {
        efxMgr.effects.removeElementAt(i);
      }
    }
  }

  /**
   * 前面の描写。下ﾊﾟﾈﾙｰが展開中で、どちらかのﾊﾟﾈﾙｰが有効の場合のみ描写する。
   */
  @Override
  public final void drawForeground(Graphics g) {
    if(bottomPanel.expanded && (bottomPanel.isVisible() || topPanel.isVisible()))
      super.drawForeground(g);
  }
}
