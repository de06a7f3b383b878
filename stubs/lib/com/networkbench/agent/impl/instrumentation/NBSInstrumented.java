// Stand-in for the NetworkBench (Tingyun) agent's marker annotation
// com.networkbench.agent.impl.instrumentation.NBSInstrumented (classes the agent instruments).
package com.networkbench.agent.impl.instrumentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface NBSInstrumented {
}
