package prg.innards.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import prg.innards.provider.iObjectAcceptor;

/**
 * Reflection helpers: fields and methods by name, the caller's stack, and acceptors that call a
 * method by name.
 */
public class ReflectionTools
{
    /**
     * @return the field of that name declared in c or a superclass, whatever its access, or null
     */
    public static Field getField(Class<?> c, String name)
    {
        // The nearest declaration wins, so a subclass field hides a superclass field of the same
        // name; private fields are returned too.
        for (; c != null; c = c.getSuperclass())
        {
            try
            {
                return c.getDeclaredField(name);
            }
            catch (NoSuchFieldException e)
            {
            }
        }
        return null;
    }

    /**
     * @return the public method of that name taking exactly one parameter of type param, or null
     */
    public static Method getPublicMethodForNameAndParam(Class<?> c, String name, Class<?> param)
    {
        // A null name gives null rather than an exception.
        if (name == null)
            return null;
        try
        {
            // Public methods only, inherited ones included; the parameter type must equal param
            // exactly.
            return c.getMethod(name, param);
        }
        catch (NoSuchMethodException e)
        {
            return null;
        }
    }

    /**
     * @return the current thread's stack, innermost first, without the frames of Thread, of this
     *         class, and of the given classes, their superclasses and their inner classes
     */
    public static List<StackTraceElement> getStackTrace(Class<?>[] classesToTrim)
    {
        List<String> trim = new ArrayList<String>();
        // Leaves out Thread.getStackTrace's own frame and this method's.
        trim.add(Thread.class.getName());
        trim.add(ReflectionTools.class.getName());
        for (Class<?> c : classesToTrim)
            for (; c != null && c != Object.class; c = c.getSuperclass())
                trim.add(c.getName());

        List<StackTraceElement> stack = new ArrayList<StackTraceElement>();
        for (StackTraceElement e : Thread.currentThread().getStackTrace())
        {
            // The part before the first '$' names the outer class, so inner and anonymous classes
            // of trimmed classes are trimmed too.
            String outer = e.getClassName().split("\\$")[0];
            if (!trim.contains(e.getClassName()) && !trim.contains(outer))
                stack.add(e);
        }
        return stack;
    }

    /**
     * An acceptor whose set(x) calls target.methodName(x). The method is the public one whose
     * parameter takes argType (a primitive parameter takes its wrapper); when there is none, or
     * argType is null, and allowNoArgument is set, it is the method of that name taking nothing,
     * and x is dropped.
     *
     * @return the acceptor, or null when there is no such method
     */
    public static iObjectAcceptor getObjectAcceptor(final Object target, String methodName, Class<?> argType, boolean allowNoArgument)
    {
        Method found = null;
        // getMethods gives public methods, inherited ones included, in no set order.
        for (Method m : target.getClass().getMethods())
        {
            if (!m.getName().equals(methodName))
                continue;
            Class<?>[] p = m.getParameterTypes();
            // A one-parameter match ends the search, even after a no-parameter one was found. An
            // Object parameter takes any argType; wrapperOf lets an Integer argType match an int
            // parameter.
            if (p.length == 1 && argType != null && (p[0].isAssignableFrom(argType) || wrapperOf(p[0]) == argType))
            {
                found = m;
                break;
            }
            // With several no-parameter methods of that name, the last one seen is kept.
            if (p.length == 0 && allowNoArgument)
                found = m;
        }
        if (found == null)
            return null;

        final Method method = found;
        // Lets a public method declared in a non-public class, such as an anonymous one, be
        // invoked.
        method.setAccessible(true);
        return new iObjectAcceptor()
        {
            public void set(Object o)
            {
                try
                {
                    // Chosen by the method's parameter count: with none, o is dropped.
                    if (method.getParameterTypes().length == 0)
                        method.invoke(target);
                    else
                        method.invoke(target, o);
                }
                catch (Exception e)
                {
                    // Access errors, and exceptions the method throws (wrapped as
                    // InvocationTargetException), come out unchecked.
                    throw new RuntimeException("calling " + method + " failed", e);
                }
            }
        };
    }

    protected static Class<?> wrapperOf(Class<?> c)
    {
        if (c == boolean.class) return Boolean.class;
        if (c == int.class) return Integer.class;
        if (c == float.class) return Float.class;
        if (c == double.class) return Double.class;
        // Only these four primitives; parameters of the others can't match their wrapper.
        return null;
    }
}
