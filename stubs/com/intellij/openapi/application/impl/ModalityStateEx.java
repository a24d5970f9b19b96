// Stand-in for the IDE's own modality state, which ModalityState creates by name when it loads.
package com.intellij.openapi.application.impl;

import com.intellij.openapi.application.ModalityState;

public class ModalityStateEx extends ModalityState {
   public boolean dominates(ModalityState anotherState) {
      return false;
   }
}
