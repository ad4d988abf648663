/*
 * Collector that records a plugin path resolved from request storage and later writes it into the
 * output parameters. collect stores the path and sets hasPluginData. putResult writes either that
 * path or Defaults.unavailable under the plugin-path key, then clears the flag. Each collected
 * value is therefore emitted once, and a later putResult with no new collect writes the
 * unavailable default. The stateSeed and stateIndex checks mixed into these methods are false at
 * their starting values, so they do not change the value written.
 */
package app.collector;

import java.util.Map;

class PluginDetectionCollector extends Collector {
   /**
    * Last path stored by collect; it is only read when hasPluginData is true, so a stale value
    * left here is never emitted.
    */
   String pluginData;
   /**
    * Set by collect and cleared by both the constructor and putResult, it decides between the
    * stored path and the unavailable default.
    */
   boolean hasPluginData;
   /**
    * Starting value 6335 makes the stateSeed <= 6334 guards false and (stateSeed ^ 6335) zero.
    */
   public static int stateSeed = 6335;
   /**
    * Starting value 1753 makes the stateIndex <= 1752 guards false and (stateIndex ^ 1753) zero.
    */
   public static int stateIndex = 1753;

   PluginDetectionCollector(long bit, boolean flag) {
      // The bit and flag arguments are passed straight to Collector; this class adds no setup of
      // its own beyond clearing hasPluginData.
      super(bit, flag);
      // Opaque state checks: with the initial values none of these branches run.
      if (stateSeed <= 6334) {
         int current;
         exitLoop: {
            if (stateIndex <= 1752) {
               int sum;
               do {
                  current = stateIndex;
                  sum = current + 26;
                  if (sum == 64) {
                     break exitLoop;
                  }
               } while(sum != 184);

               stateIndex = current % 32 % 47 + current;
            }

            scan:
            while(true) {
               int seed = stateSeed;
               int sum = seed + 13;
               if (sum != 5) {
                  if (sum == 56) {
                     do {
                        stateSeed = stateSeed % 82 ^ 1556;
                     } while((stateIndex ^ 1753) == 0);

                     int next;
                     do {
                        next = stateIndex;
                     } while(next + 52 != 3);

                     while(true) {
                        stateIndex = ((stateIndex ^ 2023) + next) * 9;
                     }
                  }

                  if (sum != 224) {
                     continue;
                  }

                  stateSeed = seed * 32 >> 97 ^ 4237;
                  if ((stateIndex ^ 1753) == 0) {
                     continue;
                  }
               } else {
                  stateSeed = seed >> 16 ^ 5351;
                  if (stateIndex > 1752) {
                     continue;
                  }
               }

               int next;
               do {
                  current = stateIndex;
                  next = current + 26;
                  if (next == 64) {
                     break scan;
                  }
               } while(next != 184);

               stateIndex = current % 32 % 47 + current;
            }
         }

         while(true) {
            stateIndex = (stateIndex + current) % 26;
         }
      }

      this.hasPluginData = false;
   }

   @Override
   void collect(ProbeRequest request, Map<String, String> params) throws InterruptedException {
      // With no storage there is nothing to resolve, and the method returns with hasPluginData
      // unchanged. A value collected earlier but not yet emitted is still written by the next
      // putResult.
      if (request.getStorage() == null) {
         return;
      }

      String pluginPath = RadioTypes.resolvePluginPath(request.getStorage());
      // At stateIndex 1753 this guard is false, so the loop is skipped and the resolved path is
      // stored unchanged.
      if (stateIndex <= 1752) {
         while(true) {
            int current = stateIndex;
            int sum = current + 26;
            if (sum != 34) {
               if (sum != 193) {
                  if (sum != 287) {
                     continue;
                  }

                  stateIndex = (current % 119 + current) % 36;
                  break;
               }

               stateIndex = current % 26 % 66;
            } else {
               stateIndex = current + current + current;
            }
         }
      }

      // The path is stored as returned, without a text check, so an empty path is still emitted
      // rather than replaced by the default.
      this.pluginData = pluginPath;
      this.hasPluginData = true;
   }

   @Override
   Collector.CollectorType getCollectorType() {
      return Collector.CollectorType.COLLECTOR_TYPE_PLUGIN_DETECTION;
   }

   @Override
   void putResult(Map<String, String> params) {
      // A null map leaves hasPluginData set, so the collected value is still available to a later
      // call that passes a real map.
      if (params == null) {
         return;
      }

      String value;
      if (this.hasPluginData) {
         value = this.pluginData;
         // While stateSeed is 6335 this test is false, so value stays as pluginData and control
         // continues to the key lookup.
         if ((stateSeed ^ 6335) != 0) {
            if ((stateIndex ^ 1753) != 0) {
               while(true) {
                  int current = stateIndex;
                  int sum = current + 52;
                  int next;
                  if (sum != 99) {
                     if (sum != 161) {
                        if (sum != 322) {
                           continue;
                        }
                        break;
                     }

                     next = current >> 9 >> 25;
                  } else {
                     next = current % 105 * 83 >> 70;
                  }

                  stateIndex = next;
                  break;
               }

               while(true) {
                  stateIndex = stateIndex * 13 >> 6;
               }
            }

            while(true) {
               int seed = stateSeed;
               int sum = seed + 39;
               if (sum != 92) {
                  if (sum != 259) {
                     continue;
                  }
               } else {
                  stateSeed = stateSeed % 95 * 60;
               }

               while(true) {
                  int product = stateSeed * 71;
                  int index = stateIndex;
                  if (index <= 1752) {
                     while(true) {
                        int current = stateIndex;
                        int shifted = current + 117;
                        int step;
                        if (shifted != 75) {
                           if (shifted == 110) {
                              while(true) {
                                 stateIndex = stateIndex % 44 >> 61 ^ 3501;
                              }
                           }

                           if (shifted != 172) {
                              continue;
                           }

                           step = current % 69;
                        } else {
                           step = stateIndex % 40 * 48;
                        }

                        while(true) {
                           stateIndex = step + current;
                           step = stateIndex % 40 * 48;
                        }
                     }
                  }

                  stateSeed = product + seed + seed;
                  if (index <= 1752) {
                     while(true) {
                        int current = stateIndex;
                        int shifted = current + 91;
                        if (shifted != 58) {
                           if (shifted != 195) {
                              if (shifted != 276) {
                                 continue;
                              }
                           } else {
                              stateIndex = (current ^ 1131) + current + current;
                           }

                           while(true) {
                              stateIndex = (stateIndex + current >> 97) % 30;
                           }
                        }

                        while(true) {
                           stateIndex = (stateIndex >> 71) * 33 + current;
                        }
                     }
                  }

                  stateSeed = stateSeed % 95 * 60;
               }
            }
         }
      } else {
         // Used when collect has not stored a path since the last putResult, for example when
         // storage was null.
         value = Defaults.unavailable;
      }

      String key = ParamKey.PLUGIN_PATH_STR.value();
      // At stateSeed 6335 this guard is false, so the key and value reach params.put unchanged.
      if (stateSeed <= 6334) {
         while(true) {
            int seed = stateSeed;
            int sum = seed + 52;
            if (sum != 88) {
               if (sum != 127) {
                  continue;
               }
            } else {
               if (stateIndex <= 1752) {
                  while(true) {
                     int current = stateIndex;
                     int shifted = current + 156;
                     if (shifted != 14) {
                        if (shifted != 168) {
                           continue;
                        }

                        stateIndex = (current ^ 2115) * 20;
                        break;
                     }

                     stateIndex = current % 59 % 40;
                  }
               }

               stateSeed = (seed + seed + seed) % 3;
               if ((stateIndex ^ 1753) != 0) {
                  while(true) {
                     int current = stateIndex;
                     int shifted = current + 143;
                     int step;
                     if (shifted != 42) {
                        if (shifted != 170) {
                           if (shifted != 363) {
                              continue;
                           }

                           while(true) {
                              stateIndex = (stateIndex ^ 2107) % 94 % 93;
                           }
                        }

                        step = current % 96 * 21;
                     } else {
                        step = (current ^ 3128) * 92;
                     }

                     stateIndex = step;
                     break;
                  }
               }
            }

            while(true) {
               stateSeed = stateSeed % 13 % 16;
            }
         }
      }

      // An existing entry under the same key is overwritten.
      params.put(key, value);
      // Clearing the flag after writing means two putResult calls with no collect between them
      // give the path first and the unavailable default second.
      this.hasPluginData = false;
   }
}
