/*
 * Runs several boss and hazard behaviours from one class. think() picks one behaviour each tick
 * from the object's type id. Each behaviour is a state machine: while the SETUP flag is set it
 * fills health (stats[0], with maximum stats[1]), contact damage (stats[4]) and child ids read
 * through param, then clears SETUP. Later ticks consume the HIT flag, check for death and move to
 * the next state when input.isPressed(4) is true. Positions and velocities are in 1/256-pixel
 * units, since paint shifts them right by 8 before subtracting camera coordinates. The statics
 * paused, active and hitCount are shared by every instance, which links the tentacles to the
 * spawner.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BossEnemy extends GameObject2 {
      /**
       * Static, so setting it stops think() for every instance before any behaviour runs.
       */
      public static boolean paused;
      /**
       * Four slots filled from params during setup of the fight, attack and spawner behaviours.
       */
      private int[] spawnIds = new int[] { 0, 0, 0, 0 };
      private int phase = 1;
      /**
       * Counts finished dashes in updateFight; the third one sends the boss to its hover state 5,
       * which resets the count.
       */
      private int cycleCount = 0;
      /**
       * Tick counter for the hover-and-shoot part of updateFight state 5, used to space out the
       * shots.
       */
      private int timer = 0;
      /**
       * Stage of updateAttack, 1 or 2; stage 2 adds a third attack choice and uses other frames.
       */
      private int stage = 1;
      /**
       * Glide destination for updateAttack state 1, picked relative to the player.
       */
      private int targetX;
      private int targetY;
      /**
       * A glide lasts moveSteps ticks, and moveIndex counts them; the velocity is the distance
       * divided by moveSteps.
       */
      private int moveSteps = 0;
      private int moveIndex = 0;
      /**
       * Projectiles per volley in updateAttack state 11. It starts at 3 for each volley attack and
       * grows by one after every volley.
       */
      private int shotCount = 3;
      /**
       * Counter for the rise-and-teleport attack in updateAttack state 12; the teleport happens
       * when it reaches 30.
       */
      private int riseTimer = 0;
      /**
       * Static gate for updateAttack. The death state clears it, so every instance in that mode
       * deactivates on its next tick.
       */
      public static boolean active = true;
      public int variant = 0;
      /**
       * Static, shared between instances: tentacles add one per hit, and the spawner resets it
       * after reacting at 5.
       */
      private static int hitCount = 0;
      /**
       * Tick counter inside a spawner attack wave, reset to 0 when the wave returns to state 0.
       */
      private int waveTimer = 0;
      /**
       * Counts input-pressed ticks while the spawner is stunned in state 4.
       */
      private int idleTimer = 0;
      /**
       * Anchor recorded at setup. It is the centre of the chase range, the return point after a
       * respawn, and the base height of the charge sway.
       */
      private int homeX = 0;
      private int homeY = 0;
      /**
       * Read from a param at setup; when true, updateApproach starts in the waiting state 9
       * instead of state 0.
       */
      private boolean enraged;
      /**
       * Step length per tick in updateMoveTarget, 768 units or 3 pixels.
       */
      private int moveSpeed = 768;
      /**
       * Anchor point tied to the camera, recomputed every tick by updateMoveTarget.
       */
      private int targetPx;
      private int targetPy;
      /**
       * 0 when animId is 27, otherwise 1. It picks the left or right anchor and which player
       * vitals are drained.
       */
      private int side;
      /**
       * Has two uses: the wave angle of the charge bob (kept below 256), and a tick counter toward
       * 200 in the respawn waits.
       */
      private int swayPhase = 0;
      /**
       * Height of the vertical bob in updateCharge: 5120 units, or 20 pixels.
       */
      private int swayAmplitude = 5120;
      /**
       * Set when health reaches zero in updateMoveTarget or updateCharge; updateCharge reads it to
       * decide whether to spawn its rewards.
       */
      private boolean defeated = false;
      /**
       * Overlay drawn only for type 301, created on the first paint.
       */
      public Sprite sprite = null;

      /**
       * When flag 8 is set, resets state, kills the object and sets further flag bits before the
       * base update runs.
       */
      public final void update() {
            if (this.hasFlag(8)) {
                  this.resetState();
                  this.kill();
                  this.flags |= 16777217;
            }

            super.update();
      }

      /**
       * Delegates to the base class and always reports false.
       */
      public final boolean setState(int newState) {
            super.setState(newState);
            return false;
      }

      /**
       * Returns false when the base think fails or when the static paused is set. Otherwise it
       * runs the behaviour chosen by the type id, clears handled, and returns true. Types 100 and
       * 301 share updateApproach, which itself checks for 301 to drive the boss health bar.
       */
      public final boolean think() {
            if (!super.think()) {
                  return false;
            } else if (paused) {
                  return false;
            } else {
                  switch (GameConfig.typeIds[this.typeIndex]) {
                        case 4:
                              this.updateTimeout();
                              break;
                        case 55:
                              this.updateTrigger();
                              break;
                        case 100:
                        case 301:
                              this.updateApproach();
                              break;
                        case 101:
                              this.updateCharge();
                              break;
                        case 102:
                              this.updateMoveTarget();
                              break;
                        case 105:
                              this.updateSpawner();
                              break;
                        case 106:
                              this.updateTentacle();
                              break;
                        case 120:
                              this.updateFight();
                              break;
                        case 125:
                              this.updateAttack();
                  }

                  this.handled = false;
                  return true;
            }
      }

      /**
       * Ignores flag, sets the state through the base class and always returns true.
       */
      public final boolean setStateLocked(int state, boolean flag) {
            super.setState(state);
            return true;
      }

      /**
       * Spawns count/50 debris projectiles, rounded down, so a count of 230 gives 4. Each lives 50
       * ticks and gets a random sideways speed of -5..5 px/tick and an upward speed of 9..16
       * px/tick, both shifted into 1/256 units, plus a downward acceleration of 512 (2 px/tick²).
       * It then spawns one extra projectile of extraType with fuse 1 and fuseTime 57. The last
       * spawn argument passes whether the boss faces -1.
       */
      private void spawnBurst(int baseType, int count, int extraType) {
            for (int i = 0; i < count / 50; i++) {
                  Projectile proj = (Projectile)spawn(baseType, this.posX, this.posY, this.facing() == -1);
                  if (proj != null) {
                        proj.lifetime = 50;
                        proj.velX = MathUtil.randomRange(-5, 5) << 8;
                        proj.velY = MathUtil.randomRange(-16, -9) << 8;
                        proj.accY = 512;
                  }
            }

            Projectile center = (Projectile)spawn(extraType, this.posX, this.posY, this.facing() == -1);
            center.fuse = 1;
            center.fuseTime = 57;
      }

      /**
       * Boss behaviour for type 120. It runs only while game.bossFight is set and deactivates
       * otherwise. It moves only horizontally, dashing back and forth, and after every third dash
       * it rises and rains projectiles.
       */
      private void updateFight() {
            if (!game.bossFight) {
                  this.setActive(false);
            } else {
                  if (this.takeFlag(SETUP)) {
                        // Health grows by 4000 per level and is stored in a short, so it stops at
                        // 32767.
                        this.stats[0] = this.stats[1] = (short)Math.min(32767, 7500 + game.level * 4000);
                        // Contact damage is 100 + 30 per level, and stats[5] is 45 + 50 per level;
                        // at level 2 they are 160 and 145.
                        this.stats[4] = (short)(100 + game.level * 30);
                        this.stats[5] = (short)(45 + game.level * 50);
                        this.childIds[0] = this.param(16399);
                        this.phase = 1;
                        this.setState(0);
                        this.setFrame(4);
                        Projectile.bossActive = true;
                        this.spawnIds[0] = this.param(16408);
                        this.spawnIds[1] = this.param(16409);
                        this.spawnIds[2] = this.param(16410);
                        this.spawnIds[3] = this.param(16411);
                        hud.bars[14] = 1;
                        hud.setBossMaxHp(this.stats[1]);
                        this.clearFlag(SETUP);
                  }

                  // The HUD boss bar is refreshed on every tick, including the setup tick.
                  hud.setBossHp(this.stats[0]);
                  hud.bars[14] = 1;
                  // Fills posA and posB with aim point 1 of the boss and of the player. When
                  // MathUtil.near reports them close, the player takes stats[4] damage, on every
                  // tick they stay close.
                  this.aim(1, posA);
                  game.player.aim(1, posB);
                  if (MathUtil.near(posA, posB)) {
                        game.player.damage(this.stats[4]);
                  }

                  // A consumed HIT with health at or below zero starts the death state 7 and
                  // clears Projectile.bossActive.
                  if (this.takeFlag(HIT)) {
                        if (this.stats[0] <= 0) {
                              this.setState(7);
                              this.setFrame(21);
                              Projectile.bossActive = false;
                        }

                        this.clearFlag(HIT);
                  }

                  // Only the horizontal velocity is applied here; the vertical moves in states 4
                  // and 5 change posY directly.
                  this.posX += this.velX;
                  switch (this.state) {
                        case 0:
                              // Once health drops under a third, phase 2 starts and damage is
                              // doubled once.
                              if (this.phase != 2 && this.stats[0] < this.stats[1] / 3) {
                                    this.phase = 2;
                                    this.stats[4] <<= 1;
                              }

                              // Phase 1 starts a dash through state 1 at 1280 (5 px/tick). Phase 2
                              // skips straight to state 2 at 2048 (8 px/tick).
                              if (input.isPressed(4)) {
                                    if (this.phase == 1) {
                                          this.setState(1);
                                          this.setFrame(6);
                                          this.velX = this.facing() * 1280;
                                    } else if (this.phase == 2) {
                                          this.setState(2);
                                          this.setFrame(8);
                                          this.velX = this.facing() * 2048;
                                    }
                              }
                        // State 0 falls through to this group, which only breaks, so all of these
                        // states do nothing here.
                        case 3:
                        case 6:
                        case 8:
                        case 9:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 20:
                        case 21:
                        case 22:
                        case 23:
                        case 24:
                        case 26:
                        default:
                              break;
                        // Starts the second leg of a phase 1 dash at the same speed.
                        case 1:
                              if (input.isPressed(4)) {
                                    this.setState(2);
                                    this.setFrame(8);
                                    this.velX = this.facing() * 1280;
                              }
                              break;
                        // On frame 8 the next cue turns the boss and stops it on frame 9. The cue
                        // after that finishes the dash: the third finished dash goes to hover
                        // state 5, and the others return to state 0.
                        case 2:
                              this.idle();
                              if (this.frame == 8 && input.isPressed(4)) {
                                    this.flip();
                                    this.setFrame(9);
                                    this.velX = 0;
                              } else if (this.frame == 9 && input.isPressed(4)) {
                                    this.cycleCount++;
                                    if (this.cycleCount == 3) {
                                          this.setState(5);
                                          this.setFrame(25);
                                    } else {
                                          this.setState(0);
                                          this.setFrame(4);
                                    }

                                    this.velX = 0;
                              }
                              break;
                        // Descent: moves down by 36864 (144 px) and then returns to state 0,
                        // undoing the rise that state 5 made.
                        case 4:
                              if (this.frame == 25 && input.isPressed(4)) {
                                    this.posY += 36864;
                                    this.setFrame(24);
                              } else if (this.frame == 24 && input.isPressed(4)) {
                                    this.setState(0);
                                    this.setFrame(4);
                              }
                              break;
                        // Resets cycleCount on every tick here. The state rises 144 px and hovers
                        // on frame 10, then hands over to state 4 to come back down.
                        case 5:
                              this.cycleCount = 0;
                              if (this.frame == 25 && input.isPressed(4)) {
                                    this.posY -= 36864;
                                    this.setFrame(24);
                              } else if (this.frame == 24 && input.isPressed(4)) {
                                    this.setFrame(10);
                                    this.timer = 0;
                              } else if (this.frame == 10) {
                                    if (input.isPressed(4)) {
                                          this.setState(4);
                                          this.setFrame(25);
                                    } else if (this.timer++ % (this.phase == 2 ? 5 : 10) == 0) {
                                          Projectile proj = (Projectile)spawn(
                                                this.childIds[0],
                                                this.posX + (MathUtil.randomRange(0, 300) - 150 << 8),
                                                this.posY - 20480,
                                                this.facing() == 1
                                             );
                                          proj.stats[4] = this.stats[4];
                                    }
                              }
                              break;
                        // On the cue, scatters the burst using params, plays effect 16, hides the
                        // boss bar, ends the boss fight and deactivates.
                        case 7:
                              if (input.isPressed(4)) {
                                    this.spawnBurst(this.param(16405), this.param(16401), this.param(16400));
                                    effects.spawnEffect(this.posX, this.posY, 16, 0, 0);
                                    hud.bars[14] = 0;
                                    game.bossFight = false;
                                    this.setActive(false);
                              }
                              break;
                  }
            }
      }

      /**
       * Boss behaviour for type 125: it glides to points above the player and then picks one of
       * two attacks, or three in stage 2. Unlike updateFight, the setup tick does nothing else,
       * because all other work is in the else branch. Setup health is 12000 + 7000 per level, so
       * level 3 gives 33000, which is clamped to 32767.
       */
      private void updateAttack() {
            if (!active) {
                  this.setActive(false);
            } else {
                  if (this.takeFlag(SETUP)) {
                        this.stats[0] = this.stats[1] = (short)Math.min(32767, 12000 + game.level * 7000);
                        this.stats[4] = (short)(200 + game.level * 100);
                        this.stats[5] = (short)(50 + game.level * 60);
                        this.childIds[0] = this.param(16405);
                        this.clearFlag(SETUP);
                        this.setState(0);
                        this.setFrame(4);
                        Projectile.bossActive = true;
                        this.spawnIds[0] = this.param(16408);
                        this.spawnIds[1] = this.param(16409);
                        this.spawnIds[2] = this.param(16410);
                        this.spawnIds[3] = this.param(16411);
                        hud.bars[14] = 1;
                        hud.setBossMaxHp(this.stats[1]);
                  } else {
                        hud.setBossHp(this.stats[0]);
                        hud.bars[14] = 1;
                        this.aim(1, posA);
                        game.player.aim(1, posB);
                        if (MathUtil.near(posA, posB)) {
                              game.player.damage(this.stats[4]);
                        }

                        if (this.takeFlag(HIT)) {
                              if (this.stats[0] <= 0) {
                                    this.setState(13);
                                    this.setFrame(21);
                                    Projectile.bossActive = false;
                              }

                              this.clearFlag(HIT);
                        }

                        // Full ballistic step: position first, then velocity, so a new
                        // acceleration takes effect one tick late.
                        this.posX += this.velX;
                        this.velX = this.velX + this.accX;
                        this.posY += this.velY;
                        this.velY = this.velY + this.accY;
                        switch (this.state) {
                              case 0:
                                 // Below a third of maximum health, stage 2 starts once through
                                 // state 100; the stage check keeps it from firing again.
                                 if (this.stage != 2 && this.stats[0] < this.stats[1] / 3) {
                                       this.stage = 2;
                                       this.setState(100);
                                       this.setFrame(24);
                                 } else if ((this.frame == 4 || this.frame == 25) && input.isPressed(4)) {
                                       this.setTarget(game.player);
                                       this.targetY = game.player.posY - (MathUtil.randomRange(6, 8) * 16 << 8);
                                       this.targetX = game.player.posX + ((MathUtil.randomRange(0, 14) - 7) * 16 << 8);
                                       this.moveSteps = MathUtil.randomRange(20, 40);
                                       this.velX = (this.targetX - this.posX) / this.moveSteps;
                                       this.velY = (this.targetY - this.posY) / this.moveSteps;
                                       this.moveIndex = 0;
                                       this.setState(1);
                                 }
                                 break;
                              // When the glide ends, the boss stops and rolls 0..99. In stage 1
                              // the roll mod 2 picks the jump or the volley; in stage 2 the roll
                              // mod 3 can also pick the rise-and-teleport attack.
                              case 1:
                                 this.moveIndex++;
                                 if (this.moveIndex >= this.moveSteps) {
                                       this.setTarget(game.player);
                                       this.velX = this.velY = 0;
                                       int attackChoice = MathUtil.randomRange(0, 99);
                                       int attackType = this.stage == 2 ? attackChoice % 3 : attackChoice % 2;
                                       if (attackType == 0) {
                                          this.setState(10);
                                          this.setFrame(this.stage == 2 ? 29 : 8);
                                          // Jump: velX covers the horizontal gap in 8 ticks. velY
                                          // is 8 times the size of accY and has the opposite sign,
                                          // so vertical speed reaches zero after exactly 8 ticks.
                                          // For a gap of 28672 (112 px): accY is 7168, 7168 >> 8
                                          // is 28, vy is 6, accY becomes -1536 and velY becomes
                                          // 12288.
                                          this.velX = (game.player.posX - this.posX) / 8;
                                          this.accY = (game.player.posY - this.posY) * 2 / 8;

                                          // smallest integer whose square reaches the fall distance
                                          int vy;
                                          for (vy = 1; vy * vy < this.accY >> 8; vy++) {
                                          }

                                          this.accY = -(vy << 8);
                                          this.velY = -(this.accY * 8);
                                       } else if (attackType == 1) {
                                          // Volley attack; shotCount starts again at 3.
                                          this.setState(11);
                                          this.setFrame(this.stage == 2 ? 30 : 9);
                                          this.shotCount = 3;
                                       } else if (attackType == 2) {
                                          // Rise attack: it presses input 8 and clears riseTimer,
                                          // so state 12 waits for a cue on frame 27.
                                          this.setState(12);
                                          this.setFrame(27);
                                          input.press(8);
                                          this.riseTimer = 0;
                                       }
                                 }
                                 break;
                              // The next cue ends the jump, returns to state 0 on the frame for
                              // the current stage, and zeroes all motion.
                              case 10:
                                 if (input.isPressed(4)) {
                                       this.setState(0);
                                       this.setFrame(this.stage == 2 ? 25 : 4);
                                       this.accY = this.accX = this.velY = this.velX = 0;
                                 }

                                 this.idle();
                                 break;
                              case 11:
                                 if (input.isPressed(4)) {
                                       this.setState(0);
                                       this.setFrame(this.stage == 2 ? 25 : 4);
                                       this.accY = this.accX = this.velY = this.velX = 0;
                                 }

                                 // Each ready volley spawns shotCount projectiles at aim point 2,
                                 // scaled up by 256. Their variant is shotCount - 3 (0, 1, 2… for
                                 // successive volleys), their slot is their index, and their
                                 // damage is 50 below the boss's. The next volley is one shot
                                 // larger.
                                 if (this.fireReady()) {
                                       for (int i = 0; i < this.shotCount; i++) {
                                          this.aim(2, posA);
                                          Projectile proj = (Projectile)spawn(this.childIds[0], posA[0] << 8, posA[1] << 8, true);
                                          proj.variant = this.shotCount - 3;
                                          proj.slot = i;
                                          proj.stats[4] = (short)(this.stats[4] - 50);
                                       }

                                       this.shotCount++;
                                 }
                                 break;
                              // Once the cue arrives on frame 27, riseTimer grows by two on that
                              // tick and by one on each later tick. The boss stays in place until
                              // the count hits 30. Then it snaps onto the player's position, shows
                              // frame 28 and releases input 8. After that it waits for a cue to
                              // return to state 0.
                              case 12:
                                 if (this.frame == 27 && input.isPressed(4)) {
                                       this.riseTimer++;
                                 }

                                 if (this.riseTimer != 0) {
                                       this.riseTimer++;
                                       if (this.riseTimer < 30) {
                                          return;
                                       }

                                       if (this.riseTimer == 30) {
                                          this.posX = game.player.posX;
                                          this.posY = game.player.posY;
                                          this.setFrame(28);
                                          input.release(8);
                                       } else if (this.riseTimer > 30) {
                                          if (input.isPressed(4)) {
                                                this.setState(0);
                                                this.setFrame(25);
                                          }

                                          this.idle();
                                       }
                                 }
                                 break;
                              // Death: sets flag bits, scatters the burst and clears the static
                              // active, so this and every other attack-mode instance deactivates
                              // on the next tick.
                              case 13:
                                 if (input.isPressed(4)) {
                                       this.setFlag(1075838976);
                                       this.spawnBurst(this.param(16399), this.param(16401), this.param(16400));
                                       hud.bars[14] = 0;
                                       active = false;
                                 }
                                 break;
                              // Stage 2 entry: raises contact damage by half (500 becomes 750)
                              // before resuming on frame 25.
                              case 100:
                                 if (input.isPressed(4)) {
                                       this.stats[4] = (short)(this.stats[4] * 3 / 2);
                                       this.setState(0);
                                       this.setFrame(25);
                                 }
                                 break;
                              default:
                                 break;
                        }
                  }
            }
      }

      /**
       * Tentacle controlled by the spawner. It rests in state 4 on frame 8 until the spawner sets
       * state 0 and frame 4. It then steps through frames 4, 6, 7 and 8 on successive cues and
       * rests again. Variant 1 copies, created by the spawner, turn toward the player and
       * deactivate instead of resting. Health is refilled to 30000 on every hit.
       */
      public final void updateTentacle() {
            if (this.takeFlag(SETUP)) {
                  System.out.println("::::::::::::->" + this.frame);
                  this.setState(4);
                  this.setFrame(8);
                  this.clearFlag(SETUP);
                  this.stats[1] = this.stats[0] = 30000;
                  this.stats[5] = 20;
                  // Contact damage is lower when game.mode is 1: 40 + 15 per level instead of 85 +
                  // 30.
                  if (game.mode == 1) {
                        this.stats[4] = (short)(40 + game.level * 15);
                  } else {
                        this.stats[4] = (short)(85 + game.level * 30);
                  }
            } else {
                  this.aim(1, posA);
                  game.player.aim(1, posB);
                  if (MathUtil.near(posA, posB)) {
                        game.player.damage(this.stats[4]);
                  }

                  // A hit refills health, adds one to the shared hitCount that can stun the
                  // spawner, and forces the retract state 3 on frame 7 (variant 0) or frame 3
                  // (other variants).
                  if (this.takeFlag(HIT)) {
                        this.stats[1] = this.stats[0] = 30000;
                        this.clearFlag(HIT);
                        hitCount++;
                        if (this.state != 3) {
                              this.setState(3);
                              this.setFrame(this.variant == 0 ? 7 : 3);
                        }

                        System.out.println(">>>>>>>>>>>>>->>>>> 被攻击的触手");
                  }

                  switch (this.state) {
                        case 0:
                           if (input.isPressed(4)) {
                              if (this.variant == 1) {
                                 this.setTarget(game.player);
                              }

                              this.setState(2);
                              this.setFrame(this.frame + 2);
                           }
                           break;
                        case 1:
                           if (input.isPressed(4)) {
                              this.setState(2);
                              this.setFrame(this.frame + 1);
                           }
                           break;
                        case 2:
                           this.idle();
                           if (input.isPressed(4)) {
                              this.setState(3);
                              this.setFrame(this.frame + 1);
                           }
                           break;
                        case 3:
                           if (input.isPressed(4)) {
                              if (this.variant == 1) {
                                 this.setActive(false);
                                 return;
                              }

                              this.setState(4);
                              this.setFrame(8);
                           }
                           break;
                        case 4:
                           return;
                        default:
                           return;
                  }
            }
      }

      /**
       * Boss behaviour for type 105. It stays in place and, in randomly chosen waves, wakes its
       * tentacles or drops copies of a tentacle on the player. Five tentacle hits stun it. It runs
       * only while game.bossFight is set.
       */
      public final void updateSpawner() {
            if (!game.bossFight) {
                  this.setActive(false);
            } else {
                  if (this.takeFlag(SETUP)) {
                        if (game.mode == 1) {
                              // Mode 1 uses a lower health curve: 5000 + 1000 per level against
                              // 8000 + 2000 in other modes. The result is cut to a short, so large
                              // levels wrap instead of clamping.
                              this.stats[0] = this.stats[1] = (short)(5000 + (short)(game.level * 1000));
                              this.stats[5] = (short)(40 + game.level * 10);
                        } else {
                              this.stats[0] = this.stats[1] = (short)(8000 + (short)(game.level * 2000));
                              this.stats[5] = (short)(60 + game.level * 20);
                        }

                        // (i + 15) | 16384 reads params 16399 to 16405. childIds 0–2 and 3–5 are
                        // the two tentacle groups, and childIds[6] is the template for the falling
                        // copies.
                        for (int i = 0; i < 7; i++) {
                              this.childIds[i] = this.param(i + 15 | 16384);
                        }

                        this.setState(0);
                        this.waveTimer = 0;
                        this.spawnIds[0] = this.param(16414);
                        this.spawnIds[1] = this.param(16415);
                        this.spawnIds[2] = this.param(16416);
                        this.spawnIds[3] = this.param(16417);
                        hud.bars[14] = 1;
                        hud.setBossMaxHp(this.stats[1]);
                        this.clearFlag(SETUP);
                        Projectile.bossActive = true;
                  }

                  hud.setBossHp(this.stats[0]);
                  hud.bars[14] = 1;
                  // Moves to the death state 5 when a consumed HIT leaves health at or below zero.
                  if (this.takeFlag(HIT) && this.stats[0] <= 0) {
                        this.setState(5);
                        Projectile.bossActive = false;
                  }

                  // Checked on every tick before the switch, so the stun can interrupt any wave;
                  // input 8 is released in case a wave had pressed it.
                  if (hitCount >= 5 && this.state != 4) {
                        this.setState(4);
                        this.setFrame(4);
                        hitCount = 0;
                        input.release(8);
                  }

                  int probability;
                  switch (this.state) {
                        // Rolls 0..100 on every idle tick: up to 30 starts wave 1, up to 60 wave
                        // 2, up to 90 the drop wave 3, and anything above stays idle for another
                        // roll.
                        case 0:
                           probability = MathUtil.randomRange(0, 100);
                           if (probability <= 30) {
                                 this.setState(1);
                                 this.setFrame(3);
                                 input.press(8);
                           } else if (probability <= 60) {
                                 this.setState(2);
                                 this.setFrame(2);
                                 input.press(8);
                           } else if (probability <= 90) {
                                 this.setState(3);
                                 this.setFrame(1);
                           }
                           break;
                        // Nothing counts until the cue arrives. Tick 20 wakes one tentacle from
                        // childIds 0–2, but only if it rests on frame 8. From tick 50 the wave
                        // ends.
                        case 1:
                           if (!input.isPressed(4)) {
                                 return;
                           }

                           if (this.frame != 0) {
                                 this.setFrame(0);
                                 input.release(8);
                           }

                           if (this.waveTimer == 20) {
                                 int tentacleIndex = MathUtil.randomRange(0, 2);
                                 GameObject2 tentacle = findObject(this.childIds[tentacleIndex]);
                                 if (tentacle.frame == 8) {
                                       tentacle.setState(0);
                                       tentacle.setFrame(4);
                                 }
                           }

                           if (this.waveTimer >= 50) {
                                 this.setState(0);
                                 this.setFrame(0);
                                 this.waveTimer = 0;
                           }

                           this.waveTimer++;
                           break;
                        // Same as wave 1, but with the other tentacle group, childIds 3–5.
                        case 2:
                           if (!input.isPressed(4)) {
                                 return;
                           }

                           if (this.frame != 0) {
                                 this.setFrame(0);
                                 input.release(8);
                           }

                           if (this.waveTimer == 20) {
                                 int tentacleIndex = MathUtil.randomRange(3, 5);
                                 GameObject2 tentacle = findObject(this.childIds[tentacleIndex]);
                                 if (tentacle.frame == 8) {
                                       tentacle.setState(0);
                                       tentacle.setFrame(4);
                                 }
                           }

                           if (this.waveTimer >= 50) {
                                 this.setState(0);
                                 this.setFrame(0);
                                 this.waveTimer = 0;
                           }

                           this.waveTimer++;
                           break;
                        // Drops a variant 1 copy of the template at the player's x and the
                        // template's y whenever waveTimer is a multiple of 40. The 120 check comes
                        // after the drop, so a wave drops at 0, 40, 80 and 120: four copies in
                        // total.
                        case 3:
                           if (!input.isPressed(4)) {
                                 return;
                           }

                           if (this.frame != 0) {
                                 this.setFrame(0);
                                 input.release(8);
                           }

                           if (this.waveTimer % 40 == 0) {
                                 BossEnemy spawnedObj = (BossEnemy)spawn(this.childIds[6], 0, 0, false);
                                 GameObject2 template = findObject(this.childIds[6]);
                                 spawnedObj.variant = 1;
                                 spawnedObj.posX = game.player.posX;
                                 spawnedObj.posY = template.posY;
                                 spawnedObj.setState(0);
                                 spawnedObj.setFrame(0);
                           }

                           if (this.waveTimer >= 120) {
                                 this.setState(0);
                                 this.setFrame(0);
                                 this.waveTimer = 0;
                           }

                           this.waveTimer++;
                           break;
                        // idleTimer grows only on cue ticks; once it is above 40, the spawner
                        // returns to state 0 and the count starts again.
                        case 4:
                           if (input.isPressed(4)) {
                                 if (this.idleTimer > 40) {
                                       this.setState(0);
                                       this.setFrame(0);
                                       this.idleTimer = 0;
                                 }

                                 this.idleTimer++;
                           }
                           break;
                        // Death: bursts, deactivates, hides the boss bar, plays effect 16 and ends
                        // the boss fight.
                        case 5:
                           this.spawnBurst(this.param(16406), this.param(16408), this.param(16407));
                           this.setActive(false);
                           hud.bars[14] = 0;
                           effects.spawnEffect(this.posX, this.posY, 16, 0, 0);
                           game.bossFight = false;
                  }
            }
      }

      /**
       * Patrolling enemy for types 100 and 301. It waits near its home point, chases the player in
       * range, attacks up close and drops rewards on death. Type 301 is the boss form: it is tied
       * to game.bossFight and drives the HUD bar.
       */
      public final void updateApproach() {
            if (!game.bossFight && GameConfig.typeIds[this.typeIndex] == 301) {
                  this.setActive(false);
            } else {
                  if (this.takeFlag(SETUP)) {
                        this.childIds[0] = this.param(16399);
                        this.childIds[1] = this.param(16400);
                        this.childIds[2] = this.param(16401);
                        this.childIds[3] = this.param(16402);
                        this.childIds[4] = this.param(16403);
                        this.childIds[5] = this.param(16404);
                        // Reads childIds 0–5 from params 16399 to 16404: childIds[0] is the chase
                        // range and childIds[1] the strike reach, both in pixels. childIds[4] is
                        // the loot lifetime and childIds[5] the loot type.
                        this.enraged = this.param(16406) == 1;

                        // (8 + i + 15) | 16384 reads params 16407 to 16412. childIds[6] becomes a
                        // level offset and childIds[11] the death effect id, where -1 means none.
                        for (int i = 0; i < 6; i++) {
                              this.childIds[6 + i] = this.param(8 + i + 15 | 16384);
                        }

                        // stats follow cubic curves of the effective level
                        short curveIndex = this.param(16413);
                        // With childIds[6] at 5 and game.level at 2, the effective level is 85.
                        int level = this.childIds[6] + game.level * 40;
                        // Each stat is a cubic a*L³ + b*L² + c*L + d with coefficients scaled by
                        // 100. Each term is divided separately before they are summed, and the
                        // total is cut to a short; health stops at 32767.
                        this.stats[0] = this.stats[1] = (short)Math.min(32767,
                           EnemyStats.curves[curveIndex][0][0] * level * level * level / 100
                              + EnemyStats.curves[curveIndex][0][1] * level * level / 100
                              + EnemyStats.curves[curveIndex][0][2] * level / 100
                              + EnemyStats.curves[curveIndex][0][3] / 100
                        );
                        this.stats[4] = (short)(
                           EnemyStats.curves[curveIndex][4][0] * level * level * level / 100
                              + EnemyStats.curves[curveIndex][4][1] * level * level / 100
                              + EnemyStats.curves[curveIndex][4][2] * level / 100
                              + EnemyStats.curves[curveIndex][4][3] / 100
                        );
                        this.stats[5] = (short)(
                           EnemyStats.curves[curveIndex][5][0] * level * level * level / 100
                              + EnemyStats.curves[curveIndex][5][1] * level * level / 100
                              + EnemyStats.curves[curveIndex][5][2] * level / 100
                              + EnemyStats.curves[curveIndex][5][3] / 100
                        );
                        this.clearFlag(SETUP);
                        // Enraged instances start in the waiting state 9 and need a cue before
                        // they begin to patrol.
                        this.initAnim();
                        if (this.enraged) {
                              this.setState(9);
                              this.setFrame(24);
                        } else {
                              this.setState(0);
                              this.setFrame(4);
                        }

                        // The home point bounds the chase and is where the enemy returns after the
                        // respawn wait in state 495.
                        this.homeX = this.posX;
                        this.homeY = this.posY;
                        if (GameConfig.typeIds[this.typeIndex] == 301) {
                              Projectile.bossActive = true;
                              hud.bars[14] = 1;
                              hud.setBossMaxHp(this.stats[1]);
                        }
                  } else {
                        if (GameConfig.typeIds[this.typeIndex] == 301) {
                              hud.setBossHp(this.stats[0]);
                              hud.bars[14] = 1;
                        }

                        this.aim(1, posA);
                        game.player.aim(1, posB);
                        if (MathUtil.near(posA, posB)) {
                              game.player.damage(this.stats[4]);
                        }

                        // Hit handling runs before movement, so a death or a turn to strike takes
                        // effect on the same tick. Whenever the animation finishes, the enemy
                        // turns round and goes back to seeking.
                        this.handleHit();
                        this.updateMove();
                        this.moveAlong(posA, this.facing(), 0);
                        if (this.animDone) {
                              this.flip();
                              this.setState(0);
                              this.setFrame(4);
                        }

                        this.updateTimedState();
                  }
            }
      }

      /**
       * Sends the current state to its handler. State 495 waits 200 ticks, then puts the enemy
       * back at home in state 9 and sets SETUP so its stats are rebuilt on the next tick.
       */
      private void updateTimedState() {
            switch (this.state) {
                  case 0:
                     this.updateSeekPlayer();
                     break;
                  case 3:
                     this.updateFire();
                     break;
                  case 4:
                     this.updateExplode();
                     break;
                  case 9:
                     this.updateWait();
                     break;
                  case 10:
                     this.updateChase();
                     break;
                  case 495:
                     this.swayPhase++;
                     if (this.swayPhase >= 200) {
                        this.setState(9);
                        this.setFrame(24);
                        this.posX = this.homeX;
                        this.posY = this.homeY;
                        this.setFlag(SETUP);
                     }
                     break;
                  default:
                     break;
            }
      }

      /**
       * State 9 waits for a cue before starting to seek the player.
       */
      private void updateWait() {
            if (input.isPressed(4)) {
                  this.setState(0);
                  this.setFrame(4);
            }
      }

      /**
       * Starts the chase once the player is within 240 px (61440) horizontally and 320 px (81920)
       * vertically.
       */
      private void updateSeekPlayer() {
            if (Math.abs(this.posX - game.player.posX) <= 61440 && Math.abs(this.posY - game.player.posY) <= 81920) {
                  this.setState(10);
                  this.setFrame(6);
            }
      }

      /**
       * Strikes when touching the player within childIds[1] pixels sideways and 20 px (5120)
       * vertically. Otherwise it turns once it is childIds[0] pixels past home in the direction it
       * faces; with childIds[0] at 64, that is 16384 units.
       */
      private void updateChase() {
            if (this.touching(game.player) && Math.abs(this.posX - game.player.posX) <= this.childIds[1] << 8 && Math.abs(this.posY - game.player.posY) <= 5120) {
                  this.setState(3);
                  this.setFrame(8);
            } else if (this.posX - this.homeX >= this.childIds[0] << 8 && this.facing() == 1 || this.posX - this.homeX <= -(this.childIds[0] << 8) && this.facing() == -1) {
                  this.flip();
            }
      }

      /**
       * On each cue the enemy strikes again if the player is within 10 px (2560) sideways,
       * otherwise it goes back to chasing. While fireReady and shotsLeft allow it, it spawns an
       * effect at aim point 2 carrying the shot count, the facing and the contact damage.
       */
      private void updateFire() {
            if (input.isPressed(4)) {
                  if (Math.abs(game.player.posX - this.posX) <= 2560) {
                        this.setTarget(game.player);
                        this.setFrame(8);
                  } else {
                        this.setState(10);
                        this.setFrame(6);
                  }
            }

            if (this.fireReady() && this.shotsLeft() != 0) {
                  this.aim(2, posA);
                  effects.spawnEffect(posA[0] << 8, posA[1] << 8, this.shotsLeft(), this.facing(), this.stats[4]);
            } else {
                  this.idle();
            }
      }

      private void updateExplode() {
            // takeFlag consumes the flag, so in this state it is set on one tick and cleared on
            // the next.
            if (!this.takeFlag(1075838976)) {
                  this.setFlag(1075838976);
            }

            // The death cue spawns every reward at once. The type 301 form then ends the boss
            // fight and clears the HUD and Projectile.bossActive.
            if (input.isPressed(4)) {
                  // Outside mode 12, it throws two player-param projectiles from 30 px above: one
                  // left and one right at 3 px/tick, both rising at 10 px/tick under 2 px/tick² of
                  // gravity. The second one's damage is childIds[6] + 2 + 40 per level.
                  if (game.mode != 12) {
                        short grenadeType = game.player.param(16400);
                        short laserType = game.player.param(16401);
                        GameObject2 grenade = spawn(grenadeType, this.posX, this.posY - 7680, this.facing() == -1);
                        Projectile laser = (Projectile)spawn(laserType, this.posX, this.posY - 7680, this.facing() == -1);
                        grenade.velX = -768;
                        grenade.velY = -2560;
                        grenade.accY = 512;
                        laser.velX = 768;
                        laser.velY = -2560;
                        laser.accY = 512;
                        laser.damage = this.childIds[6] + 2 + game.level * 40;
                  }

                  if (this.childIds[11] != -1) {
                        effects.spawnEffect(this.posX, this.posY, this.childIds[11], game.player.facing(), 0);
                  }

                  if (this.childIds[4] > 0 && MathUtil.randomRange(0, 100) <= 100) {
                        Projectile loot = (Projectile)spawn(this.childIds[5], this.posX, this.posY, true);
                        loot.lifetime = this.childIds[4];
                  }

                  // Two rolls of 0..1000: the first, up to 5, drops a bomb with a 24–33 tick fuse;
                  // failing that, a second independent roll, up to 10, drops one with an 11–21
                  // tick fuse.
                  short bombType = game.player.param(16402);
                  if (MathUtil.randomRange(0, 1000) <= 5) {
                        Projectile bomb = (Projectile)spawn(bombType, this.posX, this.posY, true);
                        bomb.fuse = 1;
                        bomb.fuseTime = MathUtil.randomRange(24, 33);
                  } else if (MathUtil.randomRange(0, 1000) <= 10) {
                        Projectile bomb = (Projectile)spawn(bombType, this.posX, this.posY, true);
                        bomb.fuse = 1;
                        bomb.fuseTime = MathUtil.randomRange(11, 21);
                  }

                  if (GameConfig.typeIds[this.typeIndex] == 301) {
                        this.setActive(false);
                        hud.bars[14] = 0;
                        Projectile.bossActive = false;
                        game.bossFight = false;
                  } else {
                        this.setActive(true);
                  }
            }
      }

      /**
       * Consumes HIT. At zero health it enters the death state 4 through setStateLocked. If it is
       * still alive and not touching the player, it turns toward the player and strikes (state 3).
       * It releases input 4 afterwards either way.
       */
      private void handleHit() {
            if (this.takeFlag(HIT)) {
                  if (this.stats[0] <= 0) {
                        this.setStateLocked(4, true);
                        this.setFrame(21);
                  } else if (!this.touching(game.player)) {
                        this.setTarget(game.player);
                        this.setState(3);
                        this.setFrame(8);
                  }

                  this.clearFlag(HIT);
                  input.release(4);
            }
      }

      /**
       * Deactivates once timeExpired(10, 20) reports true.
       */
      public final void updateTimeout() {
            if (this.timeExpired(10, 20)) {
                  this.setActive(false);
            }
      }

      /**
       * Toggles between frames 0 and 1 on each cue. While on frame 1, a player in range takes
       * param(16399) damage every tick, and gets the HIT flag when damage returns true.
       */
      public final void updateTrigger() {
            if (this.frame == 0) {
                  if (input.isPressed(4)) {
                     this.setFrame(1);
                  }
            } else if (this.frame == 1) {
                  if (this.inRangeOf(game.player) && game.player.damage(this.param(16399))) {
                     game.player.setFlag(HIT);
                  }

                  if (input.isPressed(4)) {
                     this.setFrame(0);
                  }
            }
      }

      /**
       * Object that flies to an anchor fixed to the camera and, once there, drains the player each
       * time fireReady allows it. At setup, side picks the left anchor and health drain (animId
       * 27) or the right anchor and the other pair of vitals. Health is 1, so any hit reaches the
       * defeated state 3.
       */
      public final void updateMoveTarget() {
            if (this.takeFlag(SETUP)) {
                  this.homeX = this.posX;
                  this.homeY = this.posY;
                  this.side = this.animId == 27 ? 0 : 1;
                  this.setState(0);
                  this.setFrame(24);
                  this.stats[0] = this.stats[1] = 1;
                  this.stats[5] = 20;
                  this.clearFlag(SETUP);
            }

            if (this.takeFlag(HIT)) {
                  if (this.stats[0] <= 0) {
                     this.setState(3);
                     this.setFrame(21);
                     this.defeated = true;
                  }

                  this.clearFlag(HIT);
            }

            // The side 0 anchor is 31 px (7936) right of and 55 px (14080) below the camera
            // origin; side 1 sits 209 px (53504) right, at the same height.
            if (this.side == 0) {
                  this.targetPx = (camera.pos[0] << 8) + 7936;
                  this.targetPy = (camera.pos[1] << 8) + 14080;
            } else {
                  this.targetPx = (camera.pos[0] << 8) + 53504;
                  this.targetPy = (camera.pos[1] << 8) + 14080;
            }

            // In state 1, the division by dist is reached only when one axis is more than 5 px
            // off, so the distance there is above zero.
            int dist = MathUtil.distance(this.targetPx - this.posX, this.targetPy - this.posY);
            switch (this.state) {
                  case 0:
                     if (input.isPressed(4)) {
                        this.setState(1);
                        this.setFrame(4);
                     }
                     break;
                  case 1:
                     // Snaps onto the anchor once within 5 px (1280) on both axes. Otherwise it
                     // moves moveSpeed units along the line to it: a target 30720 units straight
                     // ahead gives a step of 768.
                     if (Math.abs(this.posX - this.targetPx) <= 1280 && Math.abs(this.posY - this.targetPy) <= 1280) {
                        this.posX = this.targetPx;
                        this.posY = this.targetPy;
                        this.setState(2);
                        this.setFrame(8);
                     } else {
                        this.posX += (this.targetPx - this.posX) * this.moveSpeed / dist;
                        this.posY += (this.targetPy - this.posY) * this.moveSpeed / dist;
                     }
                     break;
                  case 2:
                     this.posX = this.targetPx;
                     this.posY = this.targetPy;
                     if (this.fireReady()) {
                        if (this.side == 0) {
                           // Each drain takes one 40th of a player vital: with vitals[1] at 400,
                           // 10 is taken from the object's health and from player vitals[0]. HIT
                           // is set on the player when vitals[0] runs out.
                           int damageRate = game.player.vitals[1] / 40;
                           this.stats[0] -= damageRate;
                           game.player.vitals[0] -= damageRate;
                           if (game.player.vitals[0] <= 0) {
                              game.player.setFlag(HIT);
                           }
                        } else {
                           // Side 1 drains vitals[2] by vitals[3] / 40 and lowers stats[2], then
                           // calls refresh on the player.
                           int damageRate = game.player.vitals[3] / 40;
                           this.stats[2] -= damageRate;
                           game.player.vitals[2] -= damageRate;
                           game.player.refresh();
                        }
                     }

                     if (input.isPressed(4)) {
                        this.setState(3);
                        this.setFrame(21);
                        this.posX = this.targetPx;
                        this.posY = this.targetPy;
                     }
                     break;
                  case 3:
                     if (input.isPressed(4)) {
                        this.setActive(true);
                     }
            }
      }

      /**
       * Enemy that charges sideways from its home point while bobbing up and down, hides
       * off-screen at -50, and resets after a wait. It has 5 health, and its charge length in
       * pixels comes from param(16399).
       */
      public final void updateCharge() {
            if (this.takeFlag(SETUP)) {
                  this.homeX = this.posX;
                  this.homeY = this.posY;
                  this.childIds[0] = this.param(16399);
                  this.stats[0] = 5;
                  this.stats[1] = 5;
                  this.stats[5] = 20;
                  this.setState(0);
                  this.setFrame(24);
                  this.swayPhase = 0;
                  this.clearFlag(SETUP);
            }

            if (this.takeFlag(HIT)) {
                  if (this.stats[0] <= 0) {
                     this.setState(2);
                     this.setFrame(21);
                     this.defeated = true;
                  }

                  this.clearFlag(HIT);
            }

            switch (this.state) {
                  case 0:
                     if (input.isPressed(4)) {
                        this.setState(1);
                        this.setFrame(6);
                        this.velX = 1280;
                     }
                     break;
                  case 1:
                     this.aim(1, posA);
                     game.player.aim(1, posB);
                     if (MathUtil.near(posA, posB)) {
                        // Contact damage grows with mode and level: mode 0 at level 1 gives 10 + 3
                        // + 20 = 33.
                        game.player.damage(10 + (game.mode + 1) * 3 + game.level * 20);
                     }

                     // Moves 5 px/tick in the facing direction. The height is homeY plus
                     // MathUtil.wave at the current phase, which advances by 10 each tick and
                     // wraps at 256.
                     this.posX += this.velX * this.facing();
                     this.posY = this.homeY + MathUtil.wave(this.swayAmplitude, this.swayPhase);
                     this.swayPhase = (this.swayPhase + 10) % 256;
                     // When the charge length is covered, the enemy ends the charge and presses
                     // inputs 2 and 8; state 2 releases them on the next cue.
                     if (Math.abs(this.posX - this.homeX) >= this.childIds[0] << 8) {
                        this.setState(2);
                        input.press(2);
                        input.press(8);
                        this.setFrame(24);
                     }
                     break;
                  case 2:
                     if (input.isPressed(4)) {
                        // A defeated charger spawns a projectile with damage 1 unless the mode is
                        // 12 or 1, and plays the param(16412) effect. Both are skipped when the
                        // charge simply ran its course.
                        if (this.defeated && game.mode != 12 && game.mode != 1) {
                           short laserType = game.player.param(16401);
                           Projectile laser = (Projectile)spawn(laserType, this.posX, this.posY - 7680, this.facing() == -1);
                           laser.velX = 768;
                           laser.velY = -2560;
                           laser.accY = 512;
                           laser.damage = 1;
                        }

                        if (this.defeated) {
                           effects.spawnEffect(this.posX, this.posY, this.param(16412), 1, 0);
                        }

                        this.defeated = false;
                        this.setFrame(24);
                        input.release(2);
                        input.release(8);
                        this.posX = this.posY = -50;
                        this.setState(3);
                     }
                     break;
                  // Counts up from the phase the sway left behind, so the wait is 200 minus that
                  // phase in ticks, or a single tick if it is already 200 or more. It then returns
                  // home and sets SETUP to rebuild its stats on the next tick.
                  case 3:
                     this.swayPhase++;
                     if (this.swayPhase >= 200) {
                        this.swayPhase = 0;
                        this.posX = this.homeX;
                        this.posY = this.homeY;
                        this.setFlag(SETUP);
                        this.setState(0);
                     }
            }
      }

      /**
       * Walks the game's object list through firstIndex and nextIndex. For each other object with
       * flag 32, it adds pushX to velX before the collision check and takes it off again when no
       * collision is handled, so the push stays only for objects it collides with.
       */
      public final void applyCollisions() {
            int index = game.firstIndex;

            while (index != -1) {
                  GameObject2 other;
                  if ((other = game.objects[index]) != this && other.hasFlag(32)) {
                     if (this.pushX != 0) {
                        this.velX += this.pushX;
                     }

                     if (other != this && this.canCollideWith(other)) {
                        this.onCollide();
                     } else if (this.pushX != 0) {
                        this.velX -= this.pushX;
                     }
                  }

                  index = game.nextIndex[index];
            }
      }

      /**
       * Accepts every object, so applyCollisions calls onCollide for each flagged object.
       */
      public final boolean canCollideWith(GameObject2 other) {
            return true;
      }

      /**
       * Draws the base object, then for type 301 an extra looping animation (animation 17 of
       * sprite set 16) at its screen position, advancing one frame per paint.
       */
      public final void paint(Graphics g) {
            super.paint(g);
            if (GameConfig.typeIds[this.typeIndex] == 301) {
                  if (this.sprite == null) {
                     this.sprite = new Sprite(GameConfig.sprites[16]);
                     this.sprite.setAnimation(17);
                  }

                  this.sprite.setPosition((this.posX >> 8) - camera.pos[0], (this.posY >> 8) - camera.pos[1]);
                  this.sprite.draw(g);
                  this.sprite.nextFrame();
            }
      }
}
