/*
 * Resolves names to files and code elements across all open IDE projects. getFileNamed finds a
 * file by simple name in project content and caches successful hits per name. A cached entry is
 * reused only while its file is valid and its project is open. getElementNamed parses a name of
 * the form Class$Inner$N#method into a qualified class name, an optional anonymous-class index and
 * an optional method name, then searches each project. Both lookups run their PSI and index work
 * inside read actions, and both are synchronized on the instance, so the cache and searches never
 * run concurrently on one instance.
 */
package com.nortetix.intellij;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.roots.ContentIterator;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiAnonymousClass;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FileLookup {
   /**
    * Maps a simple file name to its ProjectAndFile; only successful lookups are stored.
    */
   private Map cachedFilenameLookup = new HashMap(10);

   public synchronized ProjectAndFile getFileNamed(String fileName) {
      ProjectAndFile cachedResult = (ProjectAndFile) cachedFilenameLookup.get(fileName);
      if (cachedResult != null && cachedResult.getFile().isValid() && cachedResult.getProject().isOpen()) {
         return cachedResult;
      }
      // Drops a stale entry, or does nothing when none exists, before searching again.
      cachedFilenameLookup.remove(fileName);

      // Single-element arrays let the anonymous classes below write results, because they may
      // capture only final locals.
      final ProjectAndFile[] result = new ProjectAndFile[]{null};
      final VirtualFile[] theFile = new VirtualFile[1];
      Project[] openProjects = ProjectManager.getInstance().getOpenProjects();
      // The loop continues after a match, so a later project containing the same name overwrites
      // both the result and the cache entry.
      for (int i = 0; i < openProjects.length; i++) {
         final ProjectFileIndex index = ProjectRootManager.getInstance(openProjects[i]).getFileIndex();
         final int projectIndex = i;
         ApplicationManager.getApplication().runReadAction(new Runnable() {
            public void run() {
               // processFile returns false on the first name match to stop iteration, so
               // keepLooking is false only when a file was found in this project.
               boolean keepLooking = index.iterateContent(new ContentIterator() {
                  public boolean processFile(VirtualFile file) {
                     // Compares the exact, case-sensitive simple name, not a path.
                     if (file.getName().equals(fileName)) {
                        theFile[0] = file;
                        return false;
                     }
                     else {
                        return true;
                     }
                  }
               });
               if (!keepLooking) {
                  result[0] = new ProjectAndFile(openProjects[projectIndex], theFile[0]);
                  cachedFilenameLookup.put(fileName, result[0]);
               }
            }
         });
      }
      return result[0];
   }

   public synchronized Navigatable getElementNamed(String elementName, boolean includeLibraries) {
      final Project[] openProjects = ProjectManager.getInstance().getOpenProjects();
      final Navigatable[] result = new Navigatable[1];
      String methodName;
      // For "com.a.B#run" the class part is "com.a.B" and the method is "run"; without '#' the
      // method name is null.
      final int methodMarker = elementName.lastIndexOf('#');
      String className;
      if (methodMarker > -1) {
         methodName = elementName.substring(methodMarker + 1);
         className = elementName.substring(0, methodMarker);
      }
      else {
         methodName = null;
         className = elementName;
      }
      // A last '$' followed by a number marks an anonymous class (1-based index); any other '$' is replaced by '.'
      int innerClassMarker = className.lastIndexOf('$');
      final String processedName;
      final int innerClassIndex;
      if (innerClassMarker > -1) {
         String innerClassName = className.substring(innerClassMarker + 1);
         Integer anonymousClassNumber;
         try {
            anonymousClassNumber = Integer.valueOf(innerClassName);
         }
         catch (NumberFormatException e) {
            anonymousClassNumber = null;
         }
         if (anonymousClassNumber == null) {
            // A named inner class, as in "a.Outer$Inner", becomes "a.Outer.Inner" for findClass.
            processedName = className.substring(0, innerClassMarker).replace('$', '.') + "." + innerClassName;
            innerClassIndex = -1;
         }
         else {
            processedName = className.substring(0, innerClassMarker).replace('$', '.');
            // "a.Outer$2" searches "a.Outer" and selects index 1, the second anonymous class
            // found; "a.Outer$0" gives -1, so the outer class itself is returned.
            innerClassIndex = anonymousClassNumber.intValue() - 1;
         }
      }
      else {
         processedName = className;
         innerClassIndex = -1;
      }

      // Unlike getFileNamed, this search returns at the first project that yields a result.
      ApplicationManager.getApplication().runReadAction(new Runnable() {
         public void run() {
            for (int i = 0; i < openProjects.length; i++) {
               // includeLibraries widens the search from project sources to library classes as
               // well.
               GlobalSearchScope scope = includeLibraries ? GlobalSearchScope.allScope(openProjects[i]) :
                                         GlobalSearchScope.projectScope(openProjects[i]);
               PsiClass found = PsiManager.getInstance(openProjects[i]).findClass(processedName, scope);
               if (found != null) {
                  if (innerClassIndex > -1) {
                     List anonymousClasses = new LinkedList();
                     findAnonymousInnerClasses(found, anonymousClasses);
                     // If the class has too few anonymous classes, this project is skipped and the
                     // next one is tried.
                     if (innerClassIndex >= anonymousClasses.size()) {
                        continue;
                     }
                     found = (PsiAnonymousClass) anonymousClasses.get(innerClassIndex);
                  }
                  if (methodName != null) {
                     // Inherited methods are searched too; with overloads the first match is used,
                     // and an unknown method name falls back to the class itself.
                     PsiMethod[] matchingMethods = found.findMethodsByName(methodName, true);
                     if (matchingMethods.length > 0) {
                        result[0] = matchingMethods[0];
                     }
                     else {
                        result[0] = found;
                     }
                  }
                  else {
                     result[0] = found;
                  }
                  return;
               }
            }
         }
      });

      return result[0];
   }

   /**
    * Depth-first in child order. The walk does not descend into an anonymous class once it is
    * found, so anonymous classes nested inside one are not counted, while those inside named inner
    * classes are.
    */
   private void findAnonymousInnerClasses(PsiElement searchRoot, List results) {
      PsiElement[] children = searchRoot.getChildren();
      for (int i = 0; i < children.length; i++) {
         if (children[i] instanceof PsiAnonymousClass) {
            results.add(children[i]);
         }
         else {
            findAnonymousInnerClasses(children[i], results);
         }
      }
   }
}
