// Stands in for Firebase's ComponentFactory: it makes a component's instance from the container.
package components

import transport.ServiceContainer

fun interface InstanceFactory { fun create(container: ServiceContainer): Any? }
