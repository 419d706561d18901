/*
 * Holds the one shared list of Particle entries that GameScene draws and ages on every frame.
 * getInstance creates the instance on its first call and returns that same object afterwards. add
 * appends an entry to the end of the list. removeBySprite drops every entry whose sprite is the
 * given component.
 */
package app.overlay;

import java.util.Vector;

import ralrarex.android.view.Component;

/**
 * 残像画像の管理.
 */
public final class EffectManager {
  // ----------------------------------------------------------------------------------------------
  // -- ﾒﾝﾊﾞｰ変数
  // ----------------------------------------------------------------------------------------------

  /** 現在の残像配列 */
  public Vector effects = new Vector ( );

  // ----------------------------------------------------------------------------------------------
  // -- 静的変数
  // ----------------------------------------------------------------------------------------------

  /** このクラスの唯一なインスタンス */
  protected static EffectManager instance;

  // ----------------------------------------------------------------------------------------------
  // -- PUBLIC METHODS
  /**
   * クラス作成をする。
   */
  private EffectManager ( ) {
    super();
  }

  public static EffectManager getInstance () {
    if (instance != null) {
      return instance;
    } else {
      instance = new EffectManager ( );
      return instance;
    }
  }

  /**
   * 残像を追加。
   */
  public final void add (Particle effect) {
    // 配列に追加
    effects.add (effect);
  }

  /**
   * 関連スプライトを削除。
   */
  public final void removeBySprite (Component sprite) {
    // 配列を削除
    for (int i = effects.size ( ) - 1; i >= 0; i--) {
      // The loop runs from the end, so removing index i never shifts the entries that are still to
      // be visited. A forward loop would skip the element that follows each removal.
      Particle effect = (Particle) effects.elementAt (i);
      // The match is by reference, so only entries created for this exact component object are
      // removed.
      if (effect.sprite == sprite) {
        effects.removeElementAt (i);
      }
    }
  }
}
