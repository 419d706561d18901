/*
 * Describes one short-lived effect tied to a component: a type constant, an offset from the
 * component, an optional payload and its motion. The constructor stamps startTime and lastTime
 * together. Each update call ends the particle once eight 50 ms steps have passed since startTime.
 * Otherwise it moves the offset by the velocity and adds the acceleration over the real seconds
 * elapsed since the previous call.
 */
package app.overlay;

import ralrarex.android.view.Animation;
import ralrarex.android.view.Component;

/**
 * 残像画像のエントリー情報.
 */
public final class Particle {
  // ----------------------------------------------------------------------------------------------
  // -- ﾒﾝﾊﾞｰ変数
  // ----------------------------------------------------------------------------------------------

  /** 種類 */
  public int type;
  /** 依頼者 */
  public Component sprite;
  /** 描写位置 */
  public float posX, posY;
  /** 速度 */
  public float vx, vy;
  /** 開始時間 */
  public long startTime;
  /** 情報 */
  public Object payload;
  /** 加速度 */
  public float ax, ay;
  /** 持続時間 */
  public long duration;

  /** 前回更新時間 */
  protected long lastTime;

  // ----------------------------------------------------------------------------------------------
  // -- 静的変数
  // ----------------------------------------------------------------------------------------------

  /** 建物建設 */
  public static final int BLDG_BUILD = 0;
  /** ボタンクリック */
  public static final int BTN_CLICK = 1;
  /** プレイヤーがタップしたXY位置 */
  public static final int CURSOR_HELP = 2;
  /** ボタンがﾌﾟﾚｲﾔｰの指に隠された */
  public static final int CURSOR_MASK = 3;
  /** 敵襲来 */
  public static final int ENEMY_INCOME = 4;

  // ----------------------------------------------------------------------------------------------
  // -- COMMON IMPLEMENTS
  // ----------------------------------------------------------------------------------------------

  /**
   * クラスを作成する。
   * 
   * @param spr 依頼者
   * @param type 種類
   * @param x 初期位置X
   * @param y 初期位置Y
   * @param anim 現在状態(nullでも良い)
   * @param payload 関連DATA（不要の場合NULL）
   */
  public Particle(Component spr, int type, float x, float y, Animation anim, Object payload) {
    super();
    // 設定
    this.sprite = spr;
    this.type = type;
    this.posX = x;
    this.posY = y;
    // Both times start equal, so the first update's delta covers the time since construction.
    this.startTime = this.lastTime = System.currentTimeMillis();
    // 情報
    this.payload = payload;
    // 現在状態が有効の場合
    if(anim != null) {
      // 持続時間設定
      this.duration = anim.getDuration();
    }
  }

  /**
   * 更新する。
   * 
   * @return 動画終了の場合true
   */
  public final boolean update() {
    // 時間単位
    int timeout = 50;
    // 経過時間
    int current = (int) (System.currentTimeMillis() - this.startTime) / timeout;
    // 表示コマ数
    int span = 8;

    // 終了判定
    if(current >= span) {
      // 終了
      return true;
    }

    // 時間差による速度計算
    double ovx = this.vx;
    double ovy = this.vy;
    // The position moves with the old velocity, and then the velocity gains the acceleration times
    // delta. Example: vx 100, ax -400, delta 0.05 s gives posX + 5 and vx 80.
    double delta = (System.currentTimeMillis() - this.lastTime) / 1000.0;
    this.posX += this.vx * delta;
    this.posY += this.vy * delta;
    this.vx = (float)(this.vx + this.ax * delta);
    // When one step flips a velocity component's sign, that component is set to 0, so deceleration
    // stops the motion instead of reversing it. Example: vx 10, ax -400 over 0.05 s gives -10,
    // which is clamped to 0.
    this.vy = (float)(this.vy + this.ay * delta);
    // 折り返し処理
    if(ovx >= 0 && this.vx < 0)
      this.vx = 0;
    else if(this.vx >= 0 && ovx < 0)
      this.vx = 0;
    // 折り返し処理
    if(ovy >= 0 && this.vy < 0)
      this.vy = 0;
    else if(this.vy >= 0 && ovy < 0)
      this.vy = 0;
    // lastTime is stamped after the move, so the next delta measures only the gap between calls.
    this.lastTime = System.currentTimeMillis();
    // 継続
    return false;
  }
}
