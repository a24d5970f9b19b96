// Stand-in for the IntelliJ IDE that hosts the plugin: not the IDE, only the members the plugin calls.
package standin;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.BaseComponent;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.roots.ContentIterator;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiAnonymousClass;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.search.GlobalSearchScope;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import net.bytebuddy.ByteBuddy;
import net.bytebuddy.description.modifier.Visibility;
import net.bytebuddy.implementation.InvocationHandlerAdapter;
import net.bytebuddy.matcher.ElementMatchers;
import org.picocontainer.defaults.DefaultPicoContainer;
import org.w3c.dom.NodeList;

/**
 * Starts like the IDE: makes its application current with one open project on a directory, then
 * creates each application component that META-INF/plugin.xml names and calls initComponent().
 */
public class StandInIde extends ApplicationManager {
   private static final ClassLoader loader = StandInIde.class.getClassLoader();
   private static final Map subclasses = new HashMap();
   private static Project openProject;

   public static void main(String[] args) throws Exception {
      final List components = start(new File(args[0]));
      Runtime.getRuntime().addShutdownHook(new Thread() {
         public void run() {
            StandInIde.stop(components);
         }
      });
      System.out.println("Stand-in IDE running on " + new File(args[0]).getAbsolutePath());
      Thread.sleep(Long.MAX_VALUE);
   }

   public static List start(File projectDir) throws Exception {
      open(projectDir);
      List components = new ArrayList();
      NodeList classes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(loader.getResource("META-INF/plugin.xml").toString())
            .getElementsByTagName("implementation-class");
      for (int i = 0; i < classes.getLength(); i++) {
         BaseComponent component = (BaseComponent) loader.loadClass(classes.item(i).getTextContent().trim())
               .getDeclaredConstructor().newInstance();
         component.initComponent();
         components.add(component);
      }
      return components;
   }

   public static void stop(List components) {
      for (Iterator it = components.iterator(); it.hasNext();) {
         ((BaseComponent) it.next()).disposeComponent();
      }
   }

   /**
    * Makes the stand-in application current, with the one project on the given directory; a project
    * opened before counts as closed.
    */
   public static void open(final File projectDir) {
      final ProjectFileIndex fileIndex = (ProjectFileIndex) stub(ProjectFileIndex.class, new InvocationHandler() {
         public Object invoke(Object proxy, Method method, Object[] args) {
            if (method.getName().equals("iterateContent")) {
               return Boolean.valueOf(walk(projectDir, (ContentIterator) args[0]));
            }
            return defaultValue(method);
         }
      });
      final ProjectRootManager rootManager = (ProjectRootManager) stub(ProjectRootManager.class, new InvocationHandler() {
         public Object invoke(Object proxy, Method method, Object[] args) {
            return method.getName().equals("getFileIndex") ? fileIndex : defaultValue(method);
         }
      });
      // Both scopes are blank objects told apart only by identity. Their abstract methods return
      // defaults, where the IDE's scopes filter files.
      final GlobalSearchScope allScope = (GlobalSearchScope) stub(GlobalSearchScope.class, null);
      final GlobalSearchScope projectScope = (GlobalSearchScope) stub(GlobalSearchScope.class, null);
      PsiManager psiManager = (PsiManager) stub(PsiManager.class, new InvocationHandler() {
         public Object invoke(Object proxy, Method method, Object[] args) {
            if (method.getName().equals("findClass") && args.length == 2) {
               // the IDE takes qualified names with dots only
               Class found = ((String) args[0]).indexOf('$') < 0 ? loadClass((String) args[0]) : null;
               if (found == null || (args[1] == projectScope && !hasSource(projectDir, found))) {
                  return null;
               }
               return psiClass(found, PsiClass.class);
            }
            return defaultValue(method);
         }
      });
      FileEditorManager editorManager = (FileEditorManager) stub(FileEditorManager.class, new InvocationHandler() {
         public Object invoke(Object proxy, Method method, Object[] args) {
            if (method.getName().equals("openTextEditor")) {
               OpenFileDescriptor descriptor = (OpenFileDescriptor) args[0];
               // Only prints the file and line and returns null, where the IDE opens an editor and
               // returns it.
               System.out.println("open " + descriptor.getFile().getPath() + " line " + descriptor.getLine());
            }
            return defaultValue(method);
         }
      });
      final Map components = new HashMap();
      components.put(ProjectRootManager.class, rootManager);
      components.put(PsiManager.class, psiManager);
      components.put(FileEditorManager.class, editorManager);
      final Project project = (Project) stub(Project.class, new InvocationHandler() {
         public Object invoke(Object proxy, Method method, Object[] args) {
            if (method.getName().equals("getComponent") && args.length == 1) {
               return components.get(args[0]);
            }
            if (method.getName().equals("getAllScope")) return allScope;
            if (method.getName().equals("getProjectScope")) return projectScope;
            if (method.getName().equals("isOpen")) return Boolean.valueOf(proxy == openProject);
            return defaultValue(method);
         }
      });
      openProject = project;
      final ProjectManager projectManager = (ProjectManager) stub(ProjectManager.class, new InvocationHandler() {
         public Object invoke(Object proxy, Method method, Object[] args) {
            return method.getName().equals("getOpenProjects") ? new Project[]{project} : defaultValue(method);
         }
      });
      ourApplication = (Application) stub(Application.class, new InvocationHandler() {
         public Object invoke(Object proxy, Method method, Object[] args) {
            // Runs the Runnable at once on the calling thread, with no read lock taken as the IDE
            // would. Other overloads fall through to defaultValue.
            if (method.getName().equals("runReadAction") && args[0] instanceof Runnable) {
               ((Runnable) args[0]).run();
               return null;
            }
            if (method.getName().equals("getComponent") && args[0] == ProjectManager.class) return projectManager;
            // Each call gives a new empty DefaultPicoContainer, where the IDE returns its one
            // container that holds its components.
            if (method.getName().equals("getPicoContainer")) return new DefaultPicoContainer();
            return defaultValue(method);
         }
      });
   }

   /**
    * Visits the directory's files in sorted order until the iterator answers false.
    */
   private static boolean walk(File dir, ContentIterator iterator) {
      File[] files = dir.listFiles();
      Arrays.sort(files);
      for (int i = 0; i < files.length; i++) {
         if (files[i].isDirectory() ? !walk(files[i], iterator) : !iterator.processFile(virtualFile(files[i]))) {
            return false;
         }
      }
      return true;
   }

   private static VirtualFile virtualFile(final File file) {
      return (VirtualFile) stub(VirtualFile.class, new InvocationHandler() {
         public Object invoke(Object proxy, Method method, Object[] args) {
            if (method.getName().equals("getName")) return file.getName();
            if (method.getName().equals("getPath")) return file.getAbsolutePath();
            if (method.getName().equals("isValid")) return Boolean.valueOf(file.exists());
            return defaultValue(method);
         }
      });
   }

   /**
    * Finds a class without initializing it; "Outer.Inner" is tried as Outer$Inner.
    */
   private static Class loadClass(String name) {
      while (true) {
         try {
            return Class.forName(name, false, loader);
         }
         catch (ClassNotFoundException e) {
            int dot = name.lastIndexOf('.');
            if (dot < 0) return null;
            name = name.substring(0, dot) + "$" + name.substring(dot + 1);
         }
      }
   }

   private static boolean hasSource(File projectDir, Class found) {
      String topLevel = found.getName().split("\\$")[0];
      final String source = File.separator + topLevel.replace('.', File.separatorChar) + ".java";
      return !walk(projectDir, new ContentIterator() {
         public boolean processFile(VirtualFile file) {
            return !file.getPath().endsWith(source);
         }
      });
   }

   private static Object psiClass(final Class found, Class type) {
      return stub(type, new InvocationHandler() {
         public Object invoke(Object proxy, Method method, Object[] args) {
            if (method.getName().equals("getChildren")) {
               List anonymous = new ArrayList();
               Class each;
               while ((each = loadClass(found.getName() + "$" + (anonymous.size() + 1))) != null) {
                  anonymous.add(psiClass(each, PsiAnonymousClass.class));
               }
               return anonymous.toArray(new PsiElement[anonymous.size()]);
            }
            if (method.getName().equals("findMethodsByName")) {
               List methods = new ArrayList();
               for (Class c = found; c != null; c = ((Boolean) args[1]).booleanValue() ? c.getSuperclass() : null) {
                  Method[] declared = c.getDeclaredMethods();
                  for (int i = 0; i < declared.length; i++) {
                     if (declared[i].getName().equals(args[0])) methods.add(navigatable(PsiMethod.class, c.getName() + "#" + args[0]));
                  }
               }
               return methods.toArray(new PsiMethod[methods.size()]);
            }
            if (method.getName().equals("navigate")) System.out.println("navigate " + found.getName());
            return defaultValue(method);
         }
      });
   }

   private static Object navigatable(Class type, final String target) {
      return stub(type, new InvocationHandler() {
         public Object invoke(Object proxy, Method method, Object[] args) {
            if (method.getName().equals("navigate")) System.out.println("navigate " + target);
            return defaultValue(method);
         }
      });
   }

   /**
    * The IDE's interfaces are answered through a Proxy, its abstract classes through a runtime
    * subclass whose abstract methods call the handler.
    */
   private static synchronized Object stub(Class type, InvocationHandler handler) {
      if (handler == null) {
         handler = new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
               return defaultValue(method);
            }
         };
      }
      if (type.isInterface()) {
         return Proxy.newProxyInstance(loader, new Class[]{type}, handler);
      }
      try {
         Class subclass = (Class) subclasses.get(type);
         if (subclass == null) {
            subclass = new ByteBuddy().subclass(type)
                  .defineField("handler", InvocationHandler.class, Visibility.PUBLIC)
                  .method(ElementMatchers.isAbstract()).intercept(InvocationHandlerAdapter.toField("handler"))
                  .make().load(loader).getLoaded();
            subclasses.put(type, subclass);
         }
         Object instance = subclass.getDeclaredConstructor().newInstance();
         subclass.getField("handler").set(instance, handler);
         return instance;
      }
      catch (Exception e) {
         throw new RuntimeException(e);
      }
   }

   private static Object defaultValue(Method method) {
      Class type = method.getReturnType();
      // Any method that no handler answers returns zero, false or null here instead of doing the
      // IDE's work.
      return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
   }
}
