package DLM;

import PrineVel.BaseRunTimes.RunTimeEntityException;
import PrineVel.CxConstant;
import PrineVel.CxContext;
import PrineVel.Exceptions.LoaderFailure;

import Server.RepositoryServices.ReposDLM;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Vector;

/**
 * The engine's hold on one registered DLM: it loads the DLM's class, the first time an instance
 * is asked for, from DLMs/classes under the server's home (or the class path), and lends out its
 * instances, reusing those that were given back.
 */
public class DLMManager {

   private final ReposDLM definition;
   private Class dlmClass;
   private final Vector freeInstances = new Vector();

   public DLMManager(ReposDLM definition) {
      this.definition = definition;
   }

   public String getDLMName() {
      return definition.getDLMName();
   }

   /** An instance of the DLM: one given back before, or a new one. */
   public synchronized BaseDLM getDLM() throws RunTimeEntityException, LoaderFailure {
      if (dlmClass == null) {
         dlmClass = loadDLMClass();
      }
      if (!freeInstances.isEmpty()) {
         BaseDLM dlm = (BaseDLM) freeInstances.lastElement();
         freeInstances.removeElementAt(freeInstances.size() - 1);
         return dlm;
      }
      try {
         BaseDLM dlm = (BaseDLM) dlmClass.getDeclaredConstructor().newInstance();
         dlm.setDLMName(getDLMName());
         return dlm;
      } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
         Throwable cause = e.getCause() != null ? e.getCause() : e;
         throw new RunTimeEntityException(CxContext.msgs.generateMsg(32014, 6, getDLMName(), cause.toString()));
      }
   }

   /** Takes back an instance lent by this manager; one of another DLM or class is not kept. */
   public synchronized void releaseDLM(BaseDLM dlm) {
      if (dlm.getClass() == dlmClass && getDLMName().equals(dlm.getDLMName()) && !freeInstances.contains(dlm)) {
         freeInstances.addElement(dlm);
      }
   }

   private Class loadDLMClass() throws LoaderFailure {
      String className = definition.getClassName();
      Class loaded;
      try {
         File dir = new File(System.getProperty("user.home"), CxConstant.DLM_CLASS_DIRECTORY);
         ClassLoader loader = new URLClassLoader(new URL[] {dir.toURI().toURL()}, BaseDLM.class.getClassLoader());
         loaded = Class.forName(className, true, loader);
      } catch (Exception | LinkageError e) {
         throw new LoaderFailure(CxContext.msgs.generateMsg(32012, 6, className, getDLMName(), e.toString()));
      }
      if (!BaseDLM.class.isAssignableFrom(loaded)) {
         throw new LoaderFailure(CxContext.msgs.generateMsg(32013, 6, className, getDLMName()));
      }
      return loaded;
   }
}
